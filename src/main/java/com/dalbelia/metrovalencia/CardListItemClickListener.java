package com.dalbelia.metrovalencia;

import android.view.View;
import android.widget.AdapterView;

import com.dalbelia.metrovalencia.card.Card;

/**
 * Maps a list position back to a card in frequentCards or otherCards, skipping the header rows.
 */
final class CardListItemClickListener implements AdapterView.OnItemClickListener {
    final CardsActivity activity;

    CardListItemClickListener(CardsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Card card;

        // Subtract one to take into account the favourites header
        position -= 1;

        // After the favourites header is removed, index 0 is the first card of frequentCards.
        if(activity.frequentCards != null && position < activity.frequentCards.size() && position >= 0) {
            card = activity.frequentCards.get(position);
            activity.openCardInfo(card);
        }
        // Also subtract frequents header, if exists
        else if(activity.frequentCards != null && activity.otherCards != null && activity.otherCards.size() > 0) {
            position -= 1;
            // Subtract the number of frequent cards
            position -= activity.frequentCards.size();
            card = activity.otherCards.get(position);
            activity.openCardInfo(card);
        }
        else { // In case of error, reload the lists
            // Also reached when frequentCards is null or otherCards is empty.
            activity.reloadCards();
        }
    }
}
