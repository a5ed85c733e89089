package com.dalbelia.metrovalencia;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dalbelia.metrovalencia.card.BitmapCallback;
import com.dalbelia.metrovalencia.card.MetroApi;
import com.dalbelia.metrovalencia.card.ResultCallback;

/**
 * Signs up a new Metrovalencia user: the site's captcha image and privacy text are loaded first,
 * then the form is sent. The result, or any error, is shown in a dialog that closes the screen.
 */
public class NewMVUserActivity extends AppCompatActivity implements BitmapCallback, ResultCallback {
    private MaterialDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_mv_user);
        showProgressDialog();
        MetroApi.prepareRegisterUser(this, this);
    }

    @Override
    public void onDestroy() {
        MetroApi.cancelRequests();
        super.onDestroy();
    }

    private void showProgressDialog() {
        progressDialog = new MaterialDialog.Builder(this)
                .a(R.string.loading)
                .b()
                .f()
                .a(new NewUserCancelListener(this))
                .g();
    }

    public void onSubmitClick(View view) {
        String email = ((TextView) findViewById(R.id.new_user_email)).getText().toString();
        String password = ((TextView) findViewById(R.id.new_user_password)).getText().toString();
        String code = ((TextView) findViewById(R.id.new_user_code)).getText().toString();
        boolean panelist = ((CheckBox) findViewById(R.id.new_user_panelist)).isChecked();
        showProgressDialog();
        MetroApi.submitRegisterUser(this, email, password, code, panelist, this);
    }

    @Override
    public final void onImageLoaded(Bitmap bitmap, String privacyHtml) {
        progressDialog.dismiss();
        ((ImageView) findViewById(R.id.new_user_captcha)).setImageBitmap(bitmap);
        ((TextView) findViewById(R.id.new_user_privacy)).setText(Html.fromHtml(privacyHtml));
    }

    @Override
    public final void onSuccess() {
        showResult(getString(R.string.new_user_created));
    }

    @Override
    public final void onError(String error) {
        switch (error) {
            case "CaptchaError":
                showResult(getString(R.string.captcha_error));
                break;
            case "AlreadyRegisteredUserError":
                showResult(getString(R.string.already_registered_user_error));
                break;
            case "ConnectionError":
                showResult(getString(R.string.connection_error));
                break;
            default:
                showResult(getString(R.string.internal_error));
                break;
        }
    }

    private void showResult(String message) {
        progressDialog.dismiss();
        new MaterialDialog.Builder(this)
                .a(R.string.title_activity_new_mv_user)
                .b(message)
                .e()
                .a(new NewUserDismissListener(this))
                .g();
    }
}
