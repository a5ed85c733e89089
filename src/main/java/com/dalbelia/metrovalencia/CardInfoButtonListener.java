/*
 * Click handler for a card title row's info button: opens CardHistoryActivity for the row's card,
 * passing the card's id under the card_id extra.
 */
package com.dalbelia.metrovalencia;

import android.content.Intent;
import android.view.View;

import com.dalbelia.metrovalencia.card.Station;

final class CardInfoButtonListener implements View.OnClickListener {
    final CardTitleAdapter adapter;
    final Station card;

    CardInfoButtonListener(CardTitleAdapter adapter, Station card) {
        this.adapter = adapter;
        this.card = card;
    }

    @Override
    public final void onClick(View v) {
        adapter.getContext();
        // The adapter's context is used both to build the intent and to start the activity.
        Intent infoIntent = new Intent(adapter.getContext(), CardHistoryActivity.class);
        infoIntent.putExtra("card_id", card.id);
        adapter.getContext().startActivity(infoIntent);
    }
}
