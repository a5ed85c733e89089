package com.dalbelia.metrovalencia.card;

import com.b.a.a.l;

import org.json.JSONArray;
import org.json.JSONObject;

final class CardDetailsHandler extends l {
    final CardListener listener;
    final Card card;

    CardDetailsHandler(final Card card, final CardListener listener) {
        super();
        this.card = card;
        this.listener = listener;
    }

    /**
     * Only an object body is parsed. Any TransitException from parsing reports the card through
     * onFailure instead of onSuccess.
     */
    @Override
    public final void a(final JSONObject response) {
        try {
            final CardInfo cardInfo = MetroApi.parseCardTitle(card, response);
            listener.onSuccess(cardInfo);
        } catch (final TransitException e) {
            e.getMessage();
            listener.onFailure(card);
        }
    }

    /**
     * An array body counts as a failure, the same as the two error paths below.
     */
    @Override
    public final void a(final JSONArray response) {
        listener.onFailure(card);
    }

    @Override
    public final void a(final Throwable e) {
        listener.onFailure(card);
    }

    @Override
    public final void b(final Throwable e) {
        listener.onFailure(card);
    }

}
