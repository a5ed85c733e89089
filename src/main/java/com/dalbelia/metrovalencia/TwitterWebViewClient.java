/*
 * WebView client for MvTwitterActivity: it keeps link navigation inside the same WebView, cancels
 * loads that hit an SSL certificate error, and dismisses the activity's progress dialog when a
 * page finishes.
 */
package com.dalbelia.metrovalencia;

import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class TwitterWebViewClient extends WebViewClient {
    final MvTwitterActivity activity;
    TwitterWebViewClient(MvTwitterActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError sslError) {
        // Refuse pages whose certificate cannot be verified
        if (handler != null) {
            handler.cancel();
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Loading the URL here and returning true keeps navigation in this WebView instead of
        // handing it to another app.
        view.loadUrl(url);
        return true;
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        // The dialog is dismissed only if it was set.
        if(activity.progressDialog != null) activity.progressDialog.dismiss();
    }
}
