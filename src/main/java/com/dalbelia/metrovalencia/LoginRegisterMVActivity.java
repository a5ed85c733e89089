/*
 * Collects a username and password for the card number passed in card_id and saves them as a
 * Metrovalencia user through UserStore. It then either finishes at once with RESULT_OK or, when
 * the reason extra asks for it, registers the card through MetroApi behind a progress dialog. The
 * reason extra picks the message shown and sets needsLogin, and the CompletionCallback methods
 * close the dialog and finish with RESULT_OK.
 */
package com.dalbelia.metrovalencia;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dalbelia.metrovalencia.card.CompletionCallback;
import com.dalbelia.metrovalencia.card.ItemGroup;
import com.dalbelia.metrovalencia.card.MetroApi;
import com.dalbelia.metrovalencia.card.UserStore;

public class LoginRegisterMVActivity extends AppCompatActivity implements CompletionCallback{

    private MaterialDialog progressDialog;
    private String cardId;
    /**
     * Set in onCreate from the reason extra; decides whether onLoginClick registers the card or
     * returns straight away.
     */
    private boolean needsLogin = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_register_mv);

        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("card_id")) {
            TextView cardHeader = (TextView) findViewById(R.id.textViewCard);
            cardId = intent.getStringExtra("card_id");
            cardHeader.setText(cardId);

        }else {
            // finish only schedules closing; the reason handling below still runs.
            this.finish();
        }

        if (intent != null && intent.hasExtra("reason")) {
            TextView cardHeader = (TextView) findViewById(R.id.textViewLoginMessage);

            String reason = intent.getStringExtra("reason");
            switch (reason) {
                case "InvalidUserError":
                case "UnregisteredUserError":
                    cardHeader.setText(getString(R.string.invalid_user_password));
                    break;
                case "UnregisteredCardError":
                    cardHeader.setText(getString(R.string.unregistered_card_error));
                    needsLogin = true;
                    break;
                // An empty reason hides the message view but still requires registration.
                case "":
                    cardHeader.setVisibility(View.GONE);
                    needsLogin = true;
                    break;
                // Any other reason leaves the message view as laid out and needsLogin false.
                default:
                    break;
            }

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu is inflated, so the action bar shows no items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void onLoginClick(View view) {
        String username = ((TextView) this.findViewById(R.id.textViewUsername)).getText().toString();
        String password = ((TextView) this.findViewById(R.id.textViewPassword)).getText().toString();
        // The card number is added to the user's items and the user is saved before any network
        // call, whichever branch follows.
        ItemGroup user = new ItemGroup(username, password, "Metrovalencia");
        user.addItem(cardId);
        UserStore.saveUser(this, user);

        if (needsLogin) {
            progressDialog = new MaterialDialog.Builder(LoginRegisterMVActivity.this)
                    .b()
                    .f()
                    .a(new LoginCancelListener(this))
                    .g();
            // This activity serves as both the context and the CompletionCallback; onComplete
            // finishes it.
            MetroApi.registerCard(cardId, user, this, this);
        }else {
            // No registration is needed, so the caller gets RESULT_OK with no data.
            this.setResult(RESULT_OK, null);
            this.finish();
        }
    }

    public void onRegisterClick(View view) {
        // Opens NewMVUserActivity without waiting for a result; this screen stays open underneath.
        Intent intent = new Intent(this, NewMVUserActivity.class);
        startActivity(intent);
    }

    @Override
    public final void onComplete(ItemGroup user) {
        // Both completion overloads do the same thing: close the dialog and return RESULT_OK.
        dismissProgressDialog();
        this.setResult(RESULT_OK, null);
        this.finish();
    }

    @Override
    public final void onComplete() {
        dismissProgressDialog();
        this.setResult(RESULT_OK, null);
        this.finish();
    }

    private void dismissProgressDialog() {
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
            }
        }
    }

}
