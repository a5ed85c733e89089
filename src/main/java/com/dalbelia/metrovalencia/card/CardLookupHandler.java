/*
 * Parses an HTML reply with MetroApi.parseCardHtml and delivers the Station through
 * onRegistrationSuccess. Parse errors reach onError with the TransitException message, and
 * transport failures reach it with "ConnectionError". It has the same shape as CardInfoHandler but
 * maps to a different pair of CardListener methods.
 */
package com.dalbelia.metrovalencia.card;

import cz.msebera.android.httpclient.Header;
import com.loopj.android.http.TextHttpResponseHandler;

final class CardLookupHandler extends TextHttpResponseHandler {
    final CardListener listener;
    final Card card;

    CardLookupHandler(final Card card, final CardListener listener) {
        super();
        this.card = card;
        this.listener = listener;
    }

    @Override
    public final void onSuccess(final int statusCode, final Header[] headers, final String response) {
        try {
            final Station cardInfo = MetroApi.parseCardHtml(card, response);
            listener.onRegistrationSuccess(cardInfo);
        } catch (final TransitException e) {
            listener.onError(card, e.getMessage());
        }
    }

    @Override
    public final void onFailure(final int statusCode, final Header[] headers, final String responseString, final Throwable t) {
        listener.onError(card, "ConnectionError");
    }
}
