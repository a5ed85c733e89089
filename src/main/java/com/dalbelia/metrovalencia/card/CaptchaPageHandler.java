/*
 * Starts captcha loading from a fetched HTML page. Jsoup parses the page and the inner HTML of the
 * first div with class privacidad is kept. A GET through the shared MetroApi.client then requests
 * the captcha image, handled by a CaptchaImageHandler that holds this handler and the kept HTML.
 * On success the BitmapCallback hears from the image step; from here it hears only of a missing
 * div ("ParsingError") or a failed page request ("ConnectionError").
 */
package com.dalbelia.metrovalencia.card;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import cz.msebera.android.httpclient.Header;
import com.loopj.android.http.TextHttpResponseHandler;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

// pre-registration (MV)
final class CaptchaPageHandler extends TextHttpResponseHandler {
    /**
     * Read later by CaptchaImageHandler, which reports the image result through it.
     */
    final BitmapCallback listener;
    final Context context;

    CaptchaPageHandler(final BitmapCallback listener, final Context context) {
        super();
        this.listener = listener;
        this.context = context;
    }

    @Override
    public final void onSuccess(final int statusCode, final Header[] headers, final String rawHtml) {
        final Document doc = Jsoup.parse(rawHtml, "UTF-8");
        final Element element = doc.select("div.privacidad").first();
        // Without this div no image request is sent.
        if (element == null) {
            listener.onError("ParsingError");
            return;
        }
        final String privacyHtml = element.html();

        // Left empty because the query string is already part of the URL.
        final RequestParams params = new RequestParams();
        final String url =
                "https://www.fgv.es/secure/registro_genera_img.php?&url_base=http%3A%2F%2Fwww.metrovalencia.es";

        MetroApi.client.get(context, url, params, new CaptchaImageHandler(this, privacyHtml));
    }

    @Override
    public final void onFailure(final int statusCode, final Header[] headers, final String responseString, final Throwable t) {
        listener.onError("ConnectionError");
    }
}
