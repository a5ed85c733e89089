package com.dalbelia.metrovalencia;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Shows the operator's public feed page; links stay inside the WebView and back goes back in it.
 */
public class MvTwitterActivity extends AppCompatActivity {
    static final String FEED_URL = "https://twitter.com/metro_valencia";

    WebView webView;
    MaterialDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mv_twitter);
        webView = (WebView) findViewById(R.id.twitter_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new TwitterWebViewClient(this));
        webView.setOnKeyListener(new TwitterBackKeyListener(this));
        progressDialog = new MaterialDialog.Builder(this)
                .a(R.string.loading)
                .b()
                .f()
                .a(new TwitterCancelListener(this))
                .a(new TwitterDismissListener(this))
                .g();
        webView.loadUrl(FEED_URL);
    }
}
