/*
 * Builds the mixed list of the trip selection screen: a favourites header, the favourite
 * SearchRequests, and, only when there are any, a frequents header followed by the frequent
 * requests. Headers are stored as marker strings and drawn as disabled section rows, and the
 * favourites header carries the add button's listener. Each request row shows its source, an
 * optional destination with line icons, and its date or time. SearchFormItemClickListener relies
 * on this same position layout.
 */
package com.dalbelia.metrovalencia;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dalbelia.metrovalencia.card.Line;
import com.dalbelia.metrovalencia.card.SearchRequest;
import com.dalbelia.metrovalencia.card.Station2;
import com.dalbelia.metrovalencia.card.StationRepository;
import com.dalbelia.metrovalencia.card.TransitException;

import java.util.ArrayList;

public final class TripListAdapter extends ArrayAdapter<Object> {

    private LayoutInflater inflater;
    private View.OnClickListener addClickListener;

    public TripListAdapter(Context context, ArrayList<SearchRequest> favourites, ArrayList<SearchRequest> frequents,
                           View.OnClickListener addClickListener) {

        // The adapter starts from its own empty list, so the caller's favourites and frequents are
        // copied in rather than shared.
        super(context, R.layout.trip_form_item, new ArrayList<>());

        // The favourites header is always at position 0, even when there are no favourites.
        add("favourites_section");
        addAll(favourites);

        if (frequents != null && frequents.size() > 0) {
            add("frequents_section");
            addAll(frequents);
        }

        this.notifyDataSetChanged();

        this.addClickListener = addClickListener;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Type 0 marks a header string and type 1 a SearchRequest, matching the two view types
     * declared above.
     */
    @Override
    public int getItemViewType(int position) {

        if (getItem(position) instanceof String) {
            return 0;
        }

        return 1;
    }

    @Override
    public boolean isEnabled(int position) {
        // Disabling headers stops them from taking clicks, so the item listener normally sees only
        // request rows.
        return (getItemViewType(position) != 0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View currentView = convertView;

        // The inflater is fetched only when no view is being recycled; later calls reuse the field
        // stored by an earlier call.
        if (convertView == null) {
            inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        Object item = getItem(position);

        if (item instanceof String) {

            String itemName = (String) item;

            if (itemName.equals("favourites_section")) {
                // Each row is inflated anew instead of reusing convertView, so a recycled view of
                // the other type never brings the wrong layout.
                currentView = inflater.inflate(R.layout.favourite_list_section, parent, false);
                currentView.findViewById(R.id.favourite_section_add_button).setOnClickListener(addClickListener);
            } else if ( itemName.equals("frequents_section")) {
                currentView = inflater.inflate(R.layout.frequent_list_section, parent, false);
            }

        } else {

            SearchRequest searchForm = (SearchRequest) item;
            currentView = inflater.inflate(R.layout.trip_form_item, parent, false);

            TextView sourceText = currentView.findViewById(R.id.source_text);
            TextView destText = currentView.findViewById(R.id.dest_text);
            TextView timeText = currentView.findViewById(R.id.time_text);

            Station2 sourceStation;
            try {
                new StationRepository(getContext());
                // StationRepository is constructed before the static lookup, as in
                // StationSearchAdapter; an unknown id returns the row with its texts still unset.
                sourceStation = StationRepository.getStationById(searchForm.sourceStationId);
            } catch (TransitException ex) {
                // Source station not found: leave the row incomplete
                return currentView;
            }

            sourceText.setText(sourceStation.normalizedName);
            Line[] lines = sourceStation.lines;
            // The line icons are drawn to the right of the station name.
            sourceText.setCompoundDrawablesWithIntrinsicBounds(null, null, Line.buildLineIcons(getContext(), lines), null);

            // Only route searches show a destination; single-station searches hide it with GONE so
            // it takes no space.
            if (searchForm.isRoute) {

                destText.setVisibility(View.VISIBLE);
                Station2 destStation;
                try {
                    new StationRepository(getContext());
                    destStation = StationRepository.getStationById(searchForm.destStationId);
                } catch (TransitException ex) {
                    // Destination station not found: leave the row incomplete
                    return currentView;
                }

                destText.setText(destStation.normalizedName);
                Line[] destLines = destStation.lines;
                destText.setCompoundDrawablesWithIntrinsicBounds(null, null, Line.buildLineIcons(getContext(), destLines), null);

            } else {
                destText.setVisibility(View.GONE);
            }

            // Example: a search not for today and marked now reads as the date string, a comma,
            // then the localized now text; a search for today shows only the now text or the time.
            if (!searchForm.isToday) {

                // Show date and time
                timeText.setText(searchForm.getDateString());

                if (searchForm.isNow) {
                    timeText.append(", " + getContext().getResources().getString(R.string.now));
                } else {
                    timeText.append(", " + searchForm.getTimeString());
                }

            } else {
                if (searchForm.isNow) {
                    timeText.setText(getContext().getResources().getString(R.string.now));
                } else {
                    timeText.setText(searchForm.getTimeString());
                }
            }
        }

        return currentView;
    }
}
