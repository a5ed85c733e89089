/*
 * Supplies station rows for a search view from an in-memory list rather than a database cursor. It
 * is built with a null cursor, and getView, getCount and getItem all read filteredStations
 * instead. The constructor loads every station once and prepares a parallel list of normalized
 * names. StationSearchFilter matches typed text against those names, installs a new
 * filteredStations and asks this adapter to refresh.
 */
package com.dalbelia.metrovalencia;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalbelia.metrovalencia.card.Line;
import com.dalbelia.metrovalencia.card.Station2;
import com.dalbelia.metrovalencia.card.StationRepository;
import com.dalbelia.metrovalencia.card.TransitException;

import java.util.ArrayList;
import java.util.Locale;

public final class StationSearchAdapter extends CursorAdapter {

    ArrayList<Station2> stations = new ArrayList<>();
    ArrayList<Station2> filteredStations = new ArrayList<>();
    /**
     * Index-aligned with stations: entry i is the normalized form of station i's name, and it is
     * what the filter searches.
     */
    ArrayList<String> names = new ArrayList<>();

    private LayoutInflater inflater;

    public StationSearchAdapter(Context context) {
        super(context, null, false);

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // If the repository throws, the message is shown in a toast and the three lists are left
        // empty.
        try {
            // The repository is constructed before the static getStations call, as TripListAdapter
            // also does before its static lookups.
            StationRepository rep = new StationRepository(context);
            stations = StationRepository.getStations();
            filteredStations = new ArrayList<>();
            names = new ArrayList<>();
            // filteredStations starts as a copy holding every station, so the list shows
            // everything before any text is typed.
            for (int i = 0; i < stations.size(); i++) {
                filteredStations.add(stations.get(i));
                names.add(StationSearchAdapter.normalizeText(stations.get(i).normalizedName));
            }
        } catch (TransitException ex) {
            ex.printStackTrace();
            Toast.makeText(context, ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup parent) {
        return null;
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor) {
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent) {

        // position indexes the filtered list, matching getCount and getItem.
        Station2 s = filteredStations.get(position);

        if (view == null) {
            view = inflater.inflate(R.layout.station, parent, false);
        }

        TextView stationName = view.findViewById(R.id.station_name);
        stationName.setText(s.normalizedName);
        // Text and background colours are set explicitly on every bind rather than taken from the
        // theme, so recycled rows always look the same.
        stationName.setTextColor(Color.BLACK);

        TextView segment = view.findViewById(R.id.zone_text);
        segment.setText(s.joinZones());
        segment.setTextColor(Color.GRAY);

        ImageView linesIcon = view.findViewById(R.id.lines_icon);

        Line[] lines = s.lines;
        Drawable icons = Line.buildLineIcons(parent.getContext(), lines);
        linesIcon.setImageDrawable(icons);

        view.setBackgroundColor(Color.WHITE);

        return view;
    }

    @Override
    public final View getDropDownView(int position, View view, ViewGroup parent) {

        return getView(position, view, parent);
    }

    @Override
    public final int getCount() {
        return filteredStations.size();
    }

    /**
     * A new filter is created on each call; the only state it keeps is this adapter.
     */
    @Override
    public final Filter getFilter() {
        return new StationSearchFilter(this);
    }

    @Override
    public final Object getItem(int position) {
        return filteredStations.get(position);
    }

    /**
     * Lower-cases with the default locale first, so capital accented letters are caught too, then
     * maps only the eight vowels á é í ó ú à è ò to plain ones; letters such as ü or ñ stay.
     * Example: "València" becomes "valencia".
     */
    public static String normalizeText(String text) {
        return text.toLowerCase(Locale.getDefault())
                .replaceAll("á", "a")
                .replaceAll("é", "e")
                .replaceAll("í", "i")
                .replaceAll("ó", "o")
                .replaceAll("ú", "u")
                .replaceAll("à", "a")
                .replaceAll("è", "e")
                .replaceAll("ò", "o");
    }
}
