/*
 * Parses an HTML reply with MetroApi.parseEmtCardHtml and passes the resulting Station to
 * onRechargeSuccess. A TransitException goes to onRegistrationError with its message, and a
 * transport failure goes there with "ConnectionError". A listener on this path therefore gets
 * success as a recharge event but errors as registration events.
 */
package com.dalbelia.metrovalencia.card;

import cz.msebera.android.httpclient.Header;
import com.loopj.android.http.TextHttpResponseHandler;

final class CardInfoHandler extends TextHttpResponseHandler {
    final CardListener listener;
    final Card card;

    CardInfoHandler(final Card card, final CardListener listener) {
        super();
        this.card = card;
        this.listener = listener;
    }

    @Override
    public final void onSuccess(final int statusCode, final Header[] headers, final String response) {
        try {
            final Station cardInfo = MetroApi.parseEmtCardHtml(card, response);
            listener.onRechargeSuccess(cardInfo);
        } catch (final TransitException e) {
            listener.onRegistrationError(card, e.getMessage());
        }
    }

    @Override
    public final void onFailure(final int statusCode, final Header[] headers, final String responseString, final Throwable t) {
        listener.onRegistrationError(card, "ConnectionError");
    }

}
