/*
 * Turns a chosen ticket type into an online purchase. The position indexes
 * MetroApi.getTicketTypes(), MetroApi builds a purchase URL for this card and that entry, and an
 * ACTION_VIEW intent opens the URL in whatever app handles it.
 */
package com.dalbelia.metrovalencia;

import android.content.Intent;
import android.net.Uri;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dalbelia.metrovalencia.card.MetroApi;
import com.dalbelia.metrovalencia.card.Station;

final class RechargeOptionListener implements MaterialDialog.d {
    final CardTitleAdapter adapter;
    final Station card;

    RechargeOptionListener(CardTitleAdapter adapter, Station card) {
        this.adapter = adapter;
        this.card = card;
    }

    @Override
    public final void a(int which) {
        // No bounds check is made, so the position must lie within the array.
        String generoptEndpoint = MetroApi.getTicketTypes()[which];
        String purchaseUrl = MetroApi.buildPurchaseUrl(card, generoptEndpoint);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(purchaseUrl));
        adapter.getContext().startActivity(intent);
    }
}
