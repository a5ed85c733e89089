/*
 * Shows a card's movement history in a web view. The card id comes from the "card_id" extra.
 * loadCardHistory looks up stored user data for it, then showCard builds a dialog and asks
 * MetroApi for the history, with this activity as the callback. Text that arrives through
 * onHistory is loaded into the web view, and its client dismisses the dialog when the page
 * finishes. Errors close the dialog and then either show a dialog, open a web page, or start the
 * login screen; an OK result from login reloads the history, and any other result closes this
 * screen.
 */
package com.dalbelia.metrovalencia;

import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dalbelia.metrovalencia.card.ItemGroup;
import com.dalbelia.metrovalencia.card.MetroApi;
import com.dalbelia.metrovalencia.card.Station;
import com.dalbelia.metrovalencia.card.TextCallback;
import com.dalbelia.metrovalencia.card.UserStore;

public class CardHistoryActivity extends AppCompatActivity implements TextCallback {

    private WebView webView;
    /**
     * Kept so dismissDialog can close it from the web view client or on error; it is null until
     * showCard runs.
     */
    private MaterialDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_history);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            // Add Up button
            ab.setDisplayHomeAsUpEnabled(true);
        }

        webView = (WebView) findViewById(R.id.webView);
        webView.setWebViewClient(new SslTolerantWebViewClient());

        Intent intent = getIntent();
        // Without a card id there is nothing to load, so the screen closes.
        if (intent == null || !intent.hasExtra("card_id")) {
            finish();
        }
        else {
            loadCardHistory(getIntent().getStringExtra("card_id"));
        }
    }

    private void loadCardHistory(String cardId) {
        // The id is paired with a fixed network name, and the stored user lookup uses that pair.
        Station station = new Station(cardId, "Metrovalencia");
        ItemGroup itemGroup = UserStore.findUser(this, station.id, station.name);
        // Both branches pass the lookup result on unchanged, null included.
        if (itemGroup != null) {
            showCard(station, itemGroup);
        }
        else {
            showCard(station, null);
        }
    }

    private void showCard(final Station station, ItemGroup itemGroup) {
        final String message = station.id;

        dialog = new MaterialDialog.Builder(this).a(message).b().f().a(new CardHistoryCancelListener(this))
                .a(new CardHistoryDismissListener(this)).g();

        // This activity is passed as the TextCallback, so the result comes back through onHistory
        // or onHistoryError.
        MetroApi.fetchHistory(this, station.id, itemGroup, this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Does nothing before showCard has created a dialog.
     */
    public final void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * WebViewClient that closes the progress dialog once the page has loaded.
     */
    private final class SslTolerantWebViewClient extends WebViewClient {
        @Override
        public final void onReceivedSslError(WebView view, SslErrorHandler handler,
                                             SslError error) {
            if (handler != null) {
                // Refuse content served with an invalid certificate.
                handler.cancel();
            }
        }

        @Override
        public final void onPageFinished(WebView view, String url) {
            // Closing the dialog here ties it to the page that onHistory loads.
            dismissDialog();
        }
    }

    private void redirectToLogin(String cardId, String error) {
        Intent intent = new Intent(this, LoginRegisterMVActivity.class);
        intent.putExtra("card_id", cardId);
        intent.putExtra("reason", error);
        // Request code 1 is the value onActivityResult checks before reloading.
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result for request 1 reloads the history; a cancelled login or any other
        // result closes this screen.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            Intent intent = getIntent();
            if (intent == null || !intent.hasExtra("card_id")) {
                finish();
            }
            else {
                loadCardHistory(getIntent().getStringExtra("card_id"));
            }
        }
        else {
            finish();
        }
    }

    // ------------------------------------
    // 'TextCallback' interface
    // ------------------------------------

    @Override
    public final void onHistory(String text) {
        // Renders the returned HTML as UTF-8 with a fixed https base URL, so relative links and
        // resources resolve against that site.
        webView.loadDataWithBaseURL("https://www.fgv.es/secure/movimientos_tsc.php", text, "text/html",
                "UTF-8", "");
    }

    @Override
    public final void onHistoryError(String tsc, String error) {
        // Closed first because on these paths no page load will close it.
        dismissDialog();
        switch (error) {
            case "ConnectionError": {
                showError(getString(R.string.connection_error));
                break;
            }
            case "InvalidCardError": {
                showError(getString(R.string.not_valid_card));
                break;
            }
            // These three errors share one path: the login screen opens with the card id and the
            // error name as its reason.
            case "InvalidUserError":
            case "UnregisteredCardError":
            case "UnregisteredUserError":
                redirectToLogin(tsc, error);
                break;
            case "NoHistoryDataError": {
                showError(getString(R.string.no_history_data));
                break;
            }
            // This error opens an external page instead of a dialog, and this screen stays open.
            case "PersonalDataNeededError": {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://www.fgv.es/secure/mimetrovalencia_metro.php"));
                startActivity(intent);
                break;
            }
            case "ParsingError": {
                showError(getString(R.string.internal_error));
                break;
            }
            // Parsing errors and unknown error names both show the internal error text.
            default: {
                showError(getString(R.string.internal_error));
            }
        }
    }

    private void showError(String error) {
        new MaterialDialog.Builder(this).a("Error").b(error).e().a(new CardHistoryFinishListener(this)).g();
    }
}
