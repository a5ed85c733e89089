package com.dalbelia.metrovalencia.card;

import android.content.Context;

import com.b.a.a.l;
import com.dalbelia.metrovalencia.R;

import org.json.JSONObject;

/**
 * Fetches balance and titles for one card. The tag is handed back unchanged on every path.
 */
final class BalanceHandler extends l {
    final Context context;
    final CardRecord card;
    final BalanceSnapshotCallback callback;
    final String tag;

    BalanceHandler(final Context context, final CardRecord card, final BalanceSnapshotCallback listener, final String tag) {
        super();
        this.context = context;
        this.card = card;
        this.callback = listener;
        this.tag = tag;
    }

    /**
     * Both parses must succeed before onSuccess runs. A TransitException from either one goes to
     * onError with its message.
     */
    @Override
    public final void a(final JSONObject response) {
        try {
            final BalanceInfo balance = MetroApi.parseBalance(context, card, response);
            final TitleInfo[] titles = MetroApi.parseTitles(context, card, response);
            callback.onSuccess(card, balance, titles, tag);
        } catch (final TransitException e) {
            callback.onError(card, tag, e.getMessage());
        }
    }

    /**
     * Both failure paths report the localized connection error string, not the throwable's
     * message.
     */
    @Override
    public final void a(final Throwable t) {
        callback.onError(card, tag, context.getString(R.string.connection_error));
    }

    @Override
    public final void b(final Throwable t) {
        callback.onError(card, tag, context.getString(R.string.connection_error));
    }
}
