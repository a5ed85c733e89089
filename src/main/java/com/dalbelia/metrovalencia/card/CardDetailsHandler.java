/*
 * Handles a JSON reply about a card. A JSON object is parsed by MetroApi.parseCardTitle into a
 * Station and passed to onSuccess. A TransitException, a top-level JSON array, or either failure
 * overload all end in onFailure with the original Card, so no error text reaches the listener.
 */
package com.dalbelia.metrovalencia.card;

import cz.msebera.android.httpclient.Header;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.json.JSONArray;
import org.json.JSONObject;

final class CardDetailsHandler extends JsonHttpResponseHandler {
    final CardListener listener;
    final Card card;

    CardDetailsHandler(final Card card, final CardListener listener) {
        super();
        this.card = card;
        this.listener = listener;
    }

    @Override
    public final void onSuccess(final int statusCode, final Header[] headers, final JSONObject response) {
        try {
            final Station cardInfo = MetroApi.parseCardTitle(card, response);
            listener.onSuccess(cardInfo);
        } catch (final TransitException e) {
            e.getMessage();
            listener.onFailure(card);
        }
    }

    @Override
    public final void onSuccess(final int statusCode, final Header[] headers, final JSONArray response) {
        listener.onFailure(card);
    }

    @Override
    public final void onFailure(final int statusCode, final Header[] headers, final Throwable e, final JSONObject errorResponse) {
        // Both failure overloads behave the same whatever the status code or body.
        listener.onFailure(card);
    }

    @Override
    public final void onFailure(final int statusCode, final Header[] headers, final String responseString, final Throwable e) {
        listener.onFailure(card);
    }

}
