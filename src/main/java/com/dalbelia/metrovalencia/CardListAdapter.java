/*
 * Builds one list of mixed rows for the cards screen, made of String section markers and Card
 * objects. The favourites marker always comes first, followed by the favourite cards; the
 * frequents marker and the frequent cards are appended only when that list is non-empty.
 * getItemViewType separates markers (type 0) from cards (type 1), isEnabled turns markers into
 * non-clickable rows, and getView inflates either a section header or a card row depending on the
 * item's class.
 */
package com.dalbelia.metrovalencia;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalbelia.metrovalencia.card.Card;
import com.dalbelia.metrovalencia.card.CardStore;

import java.util.ArrayList;

public final class CardListAdapter extends ArrayAdapter<Object> {
    private LayoutInflater inflater;
    private View.OnClickListener addButtonListener;

    /**
     * Creates a new CardListAdapter with the given card lists.
     * @param context Used as a context in resources
     * @param favouriteCards The list of favourite cards
     * @param frequentCards The list of frequent cards
     */
    public CardListAdapter(Context context, ArrayList<Card> favouriteCards, ArrayList<Card> frequentCards, View.OnClickListener addButtonListener) {
        // Starts from an empty list and copies rows in below, so the adapter holds its own list
        // rather than the caller's.
        super(context, R.layout.card_item, new ArrayList<>());
        this.add("favourites_section");
        // Unlike frequentCards, favouriteCards is not null-checked, so it must not be null; an
        // empty list still leaves the favourites header in place.
        this.addAll(favouriteCards);
        // A null or empty frequent list adds neither its header nor any rows.
        if(frequentCards != null && frequentCards.size() > 0) {
            this.add("frequents_section");
            this.addAll(frequentCards);
        }
        this.notifyDataSetChanged();
        this.addButtonListener = addButtonListener;
    }

    @Override
    public final int getViewTypeCount() {
        return 2;
    }

    @Override
    public final int getItemViewType(int position) {
        Object o = getItem(position);
        // Any String counts as a section marker (type 0); every other item is treated as a Card
        // (type 1).
        return o instanceof String ? 0 : 1;
    }

    @Override
    public final boolean isEnabled(int position) {
        int viewType = getItemViewType(position);
        // Section headers report as disabled, so item clicks are delivered only for card rows.
        return viewType != 0;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        // The inflater is kept in a field, and each branch below inflates a fresh row rather than
        // reusing convertView.
        if(rowView == null) inflater = (LayoutInflater) this.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        Object o = getItem(position);
        if(o instanceof String) {
            String s = (String) o;
            if(s.equals("favourites_section")) {
                rowView = inflater.inflate(R.layout.favourite_list_section, parent, false);
                // Only the favourites header has an add button, and it gets the listener passed at
                // construction.
                rowView.findViewById(R.id.favourite_section_add_button).setOnClickListener(addButtonListener);
            }
            else if(s.equals("frequents_section")) {
                rowView = inflater.inflate(R.layout.frequent_list_section, parent, false);
            }
        }
        else {
            Card card = (Card) o;
            rowView = inflater.inflate(R.layout.card_item, parent, false);
            TextView top = rowView.findViewById(R.id.top_text);
            top.setText(card.cardNumber);
            TextView bottom = rowView.findViewById(R.id.bottom_text);
            bottom.setText(card.description);
            ImageView icon = rowView.findViewById(R.id.icon);
            // CardStore maps the card's image name to a drawable resource.
            icon.setImageResource(CardStore.getCardImageRes(card.imageName));
        }

        return rowView;
    }
}
