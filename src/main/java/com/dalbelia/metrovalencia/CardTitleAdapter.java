package com.dalbelia.metrovalencia;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalbelia.metrovalencia.card.Station;

import java.util.ArrayList;

/**
 * Shows one card title per row: title, zones, balance, expiry and message. Empty or null fields
 * are skipped.
 */
public final class CardTitleAdapter extends ArrayAdapter<Station> {

    /**
     * Creates a new CardTitleAdapter with the given card titles.
     * @param context Used as a context in resources
     * @param items List of card titles to display
     */
    public CardTitleAdapter(Context context, ArrayList<Station> items) {
        super(context, R.layout.card_item, items);
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if(rowView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.cardtitle_item, parent, false);
        }

        ImageButton infoButton = rowView.findViewById(R.id.infoButton);
        ImageButton chargeButton = rowView.findViewById(R.id.chargeButton);

        Station card = getItem(position);

        String info = "";

        if(card.title != null && !card.title.equals("")) {
            info += getContext().getString(R.string.title) + ": " + card.title + "\n";
        }
        if(card.zones != null && !card.zones.equals("")) {
            info += getContext().getString(R.string.zones) + " " + card.zones + "\n";
        }

        if(card.balance != null && !card.balance.equals("")) {
            // Special case: for these card types a numeric balance is given in cents
            if(card.title != null && card.title.matches("([Tt]arjeta [U\ufffdu\ufffd]nica)|([Tt]ui[Nn])")
                    && card.balance.matches("[0-9]+")) {
                // For example, "1250" is shown as 12.5 EUR. A double prints no trailing zero.
                double balance = Double.parseDouble(card.balance);
                balance = balance/100;
                info += getContext().getString(R.string.travel_balance) + ": " + balance + " EUR\n";
            }
            else info += getContext().getString(R.string.travel_balance) + ": " + card.balance + "\n";
        }
        if(card.expirationDate != null && !card.expirationDate.equals("")) {
            info += getContext().getString(R.string.expiration_date) + ": " + card.expirationDate + "\n";
        }
        if(card.message != null && !card.message.equals("")) {
            info += card.message + "\n";
        }
        // Removes the newline after the last line.
        info = info.trim();
        ((TextView) rowView.findViewById(R.id.title_info)).setText(info);
        ImageView logo = rowView.findViewById(R.id.title_logo);
        // The authority name picks the logo and the buttons. EMT hides info, Metrovalencia keeps
        // both, and any other authority hides both. Both are shown first, as a recycled row may
        // have hidden them.
        chargeButton.setVisibility(View.VISIBLE);
        infoButton.setVisibility(View.VISIBLE);
        switch(card.name) {
            case "EMT Valencia":
                logo.setImageResource(R.drawable.ic_logo_emt);
                infoButton.setVisibility(View.GONE);
                break;
            case "Metrovalencia":
                logo.setImageResource(R.drawable.ic_logo_mv);
                break;
            default:
                chargeButton.setVisibility(View.GONE);
                infoButton.setVisibility(View.GONE);
                logo.setImageResource(R.drawable.ic_logo_fgv);
                break;
        }
        // Listeners are set on every bind, so a recycled row acts on its current card.
        chargeButton.setOnClickListener(new ChargeButtonListener(this, card));
        infoButton.setOnClickListener(new CardInfoButtonListener(this, card));

        return rowView;
    }
}
