/*
 * Shows a list of StopTime entries: each row gives the formatted time and the name of the stop's
 * station, and drop-down rows use the same layout.
 */
package com.dalbelia.metrovalencia;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dalbelia.metrovalencia.card.StopTime;

import java.util.ArrayList;

public final class TimesAdapter extends ArrayAdapter<StopTime> {

    public TimesAdapter(Context context, ArrayList<StopTime> resultsList) {
        super(context, android.R.layout.simple_list_item_1, resultsList);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {

        View currentView = convertView;

        // A recycled row is reused as it is; both text fields are set on every call, so no earlier
        // stop's values stay visible.
        if (currentView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            currentView = inflater.inflate(R.layout.time_train_item, parent, false);
        }

        TextView tv = currentView.findViewById(R.id.textViewTime);
        // formatTime supplies the displayed text, and every entry must be non-null because both
        // text lookups read from it.
        tv.setText(getItem(position).formatTime());

        TextView direction = currentView.findViewById(R.id.textViewDirection);
        direction.setText(getItem(position).station.normalizedName);

        return currentView;
    }

    @Override
    public final View getDropDownView(int position, View convertView, ViewGroup parent) {

        return getView(position, convertView, parent);
    }
}
