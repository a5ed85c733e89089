package com.dalbelia.metrovalencia.card;

import com.b.a.a.ai;

final class CardInfoHandler extends ai {
    final CardListener listener;
    final Card card;

    CardInfoHandler(final Card card, final CardListener listener) {
        super();
        this.card = card;
        this.listener = listener;
    }

    /**
     * On success this reports onRechargeSuccess. Both error paths report onRegistrationError, with
     * "ConnectionError" on failure.
     */
    @Override
    public final void a(final String response) {
        try {
            final CardInfo cardInfo = MetroApi.parseEmtCardHtml(card, response);
            listener.onRechargeSuccess(cardInfo);
        } catch (final TransitException e) {
            listener.onRegistrationError(card, e.getMessage());
        }
    }

    @Override
    public final void b(final Throwable t) {
        listener.onRegistrationError(card, "ConnectionError");
    }

}
