/*
 * Interprets the reply to a user registration form using Jsoup. A span with id spanMessageAccept
 * means success. Otherwise the span.error elements are scanned in document order, and the first
 * one naming an image mismatch or an existing user decides the error. No error spans, or none that
 * are recognised, give "ParsingError", and a transport failure gives "ConnectionError".
 */
package com.dalbelia.metrovalencia.card;

import cz.msebera.android.httpclient.Header;
import com.loopj.android.http.TextHttpResponseHandler;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

final class RegistrationResultHandler extends TextHttpResponseHandler {
    final ResultCallback listener;

    RegistrationResultHandler(final ResultCallback listener) {
        super();
        this.listener = listener;
    }

    @Override
    public final void onSuccess(final int statusCode, final Header[] headers, final String rawHtml) {
        final Document doc = Jsoup.parse(rawHtml, "UTF-8");

        // Tested before the error spans, so success wins even when error spans are also present.
        final Element element = doc.select("span#spanMessageAccept").first();
        if (element != null) {
            listener.onSuccess();
            return;
        }

        final Elements errorList = doc.select("span.error");
        // Jsoup's select returns an empty Elements instead of null, so the size test is the one
        // that applies.
        if (errorList == null || errorList.size() <= 0) {
            listener.onError("ParsingError");
            return;
        }

        // The first matching span ends the scan; for example, spans [other text, image mismatch,
        // already registered] yield CaptchaError.
        for (int i = 0; i < errorList.size(); i++) {
            final String error = errorList.get(i).text();

            if (error.contains("no coinciden con la imagen")) {
                listener.onError("CaptchaError");
                return;
            } else if (error.contains("ya está registrado")) {
                listener.onError("AlreadyRegisteredUserError");
                return;
            }
        }

        // Reached when error spans exist but none contains a known text.
        listener.onError("ParsingError");
    }

    @Override
    public final void onFailure(final int statusCode, final Header[] headers, final String responseString, final Throwable t) {
        listener.onError("ConnectionError");
    }
}
