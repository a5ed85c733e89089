/*
 * Reads a single reply that should already hold the movement table and maps it to TextCallback
 * without sending any follow-up request. The table yields onHistory with the text that
 * MetroApi.stripPhpToJsScript derives from the page. The login form, the no-movements text and any
 * other page each yield a named error.
 */
package com.dalbelia.metrovalencia.card;

import cz.msebera.android.httpclient.Header;
import com.loopj.android.http.TextHttpResponseHandler;

final class HistoryLoginHandler extends TextHttpResponseHandler {
    final TextCallback listener;
    final String cardId;
    HistoryLoginHandler(final TextCallback listener, final String cardId) {
        super();
        this.listener = listener;
        this.cardId = cardId;
    }

    /**
     * The login form check comes first. A table header means success and calls onHistory.
     */
    @Override
    public final void onSuccess(final int statusCode, final Header[] headers, final String response) {
        // This marker has no closing bracket, so it also matches the login div when it carries
        // further attributes.
        if (response.contains("<div id=\"mimetrovalencia_login\"")) {
            listener.onHistoryError(cardId, "InvalidUserError");
        } else if (response.contains("No se ha encontrado ningún movimiento")) {
            listener.onHistoryError(cardId, "NoHistoryDataError");
        } else if (response.contains("<table><tr><th>Fecha</th><th>Zona")) {
            // The whole reply is passed in, and stripPhpToJsScript decides what is kept.
            final String summary = MetroApi.stripPhpToJsScript(response);
            listener.onHistory(summary);
        } else {
            // Covers any page that matches none of the three texts.
            listener.onHistoryError(cardId, "ParsingError");
        }
    }

    /**
     * A connection failure is reported as ConnectionError, as in the other handlers.
     */
    @Override
    public final void onFailure(final int statusCode, final Header[] headers, final String responseString, final Throwable t) {
        listener.onHistoryError(cardId, "ConnectionError");
    }

}
