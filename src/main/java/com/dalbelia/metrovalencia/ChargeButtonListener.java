/*
 * Recharge button handler for a card title row, where the card's authority name picks the route.
 * Metrovalencia cards open RechargeMVActivity with the card id, EMT Valencia cards open a
 * MaterialDialog built with MetroApi.getTicketTypes() and a RechargeOptionListener, and any other
 * name is only logged as an error.
 */
package com.dalbelia.metrovalencia;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dalbelia.metrovalencia.card.MetroApi;
import com.dalbelia.metrovalencia.card.Station;

final class ChargeButtonListener implements View.OnClickListener {
    final CardTitleAdapter adapter;
    final Station card;

    ChargeButtonListener(CardTitleAdapter adapter, Station card) {
        this.adapter = adapter;
        this.card = card;
    }

    @Override
    public final void onClick(View v) {
        adapter.getContext();
        switch(card.name) {
            case "Metrovalencia":
                Intent intent = new Intent(adapter.getContext(), RechargeMVActivity.class);
                intent.putExtra("card_id", card.id);
                adapter.getContext().startActivity(intent);
                break;
            case "EMT Valencia":
                // RechargeOptionListener indexes the same getTicketTypes() array by the chosen
                // position.
                new MaterialDialog.Builder(adapter.getContext())
                        .a("Recarga online")
                        .a(MetroApi.getTicketTypes())
                        .d()
                        .a(new RechargeOptionListener(adapter, card))
                        .g();
                break;
            default:
                Log.e("Charge Button", "Unknown Authority " + card.name);
        }
    }
}
