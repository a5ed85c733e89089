package com.dalbelia.metrovalencia.card;

import com.b.a.a.ai;

final class CardLookupHandler extends ai {
    final CardListener listener;
    final Card card;

    CardLookupHandler(final Card card, final CardListener listener) {
        super();
        this.card = card;
        this.listener = listener;
    }

    /**
     * Parses the HTML reply. A TransitException message, or "ConnectionError" on failure, goes to
     * onError.
     */
    @Override
    public final void a(final String response) {
        try {
            final CardInfo cardInfo = MetroApi.parseCardHtml(card, response);
            listener.onRegistrationSuccess(cardInfo);
        } catch (final TransitException e) {
            listener.onError(card, e.getMessage());
        }
    }

    @Override
    public final void b(final Throwable t) {
        listener.onError(card, "ConnectionError");
    }
}
