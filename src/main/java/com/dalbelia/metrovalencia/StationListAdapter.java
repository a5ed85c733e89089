package com.dalbelia.metrovalencia;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalbelia.metrovalencia.card.Line;
import com.dalbelia.metrovalencia.card.Station2;

import java.util.ArrayList;

/**
 * Shows each station with its name, joined zones and line icons. The same rows are used in
 * spinner drop-downs.
 */
public final class StationListAdapter extends ArrayAdapter<Station2> {

    public StationListAdapter(Context context, ArrayList<Station2> stations) {
        // The layout given here is unused for rows, because getView always inflates
        // R.layout.station.
        super(context, android.R.layout.simple_list_item_1, stations);
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent) {

        // A recycled view is kept as is. Name, zones and icons are all reset below, so nothing
        // from the previous station remains.
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            view = inflater.inflate(R.layout.station, parent, false);
        }

        Station2 s = getItem(position);

        TextView stationName = (TextView) view.findViewById(R.id.station_name);

        stationName.setText(s.normalizedName);

        TextView segment = view.findViewById(R.id.zone_text);

        segment.setText(s.joinZones());

        ImageView zonesIcon = view.findViewById(R.id.lines_icon);

        Line[] lines = s.lines;
        Drawable lineIcons = Line.buildLineIcons(parent.getContext(), lines);
        zonesIcon.setImageDrawable(lineIcons);
        return view;
    }

    @Override
    public final View getDropDownView(int position, View view, ViewGroup parent) {

        // Drop-down rows look the same as the selected item.
        return getView(position, view, parent);
    }
}
