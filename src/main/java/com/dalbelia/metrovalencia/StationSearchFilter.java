/*
 * Filter behind StationSearchAdapter. performFiltering, which Android runs off the main thread,
 * collects the stations whose normalized name contains the normalized query. publishResults then
 * installs a copy of that list as the adapter's filteredStations and notifies the adapter.
 */
package com.dalbelia.metrovalencia;

import android.widget.Filter;

import com.dalbelia.metrovalencia.card.Station2;

import java.util.ArrayList;

final class StationSearchFilter extends Filter {

    final StationSearchAdapter adapter;

    StationSearchFilter(StationSearchAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    @Override
    protected final FilterResults performFiltering(CharSequence constraint) {
        FilterResults results = new FilterResults();

        ArrayList<Station2> arr = new ArrayList<>();

        if (constraint != null) {

            // Normalizing the query the same way as the stored names makes matching ignore case
            // and the mapped accents; an empty query matches every name.
            String searchString = StationSearchAdapter.normalizeText(constraint.toString());

            int limit = adapter.stations.size();
            for (int i = 0; i < limit; i++) {

                String currentMatchName = adapter.names.get(i);

                if (currentMatchName.contains(searchString)) {
                    arr.add(adapter.stations.get(i));
                }
            }

            results.values = arr;
            results.count = arr.size();
        } else {
            results.values = adapter.stations;
            results.count = adapter.stations.size();
        }

        return results;
    }

    @Override
    protected final void publishResults(CharSequence constraint, FilterResults results) {
        // The copy matters for a null query, whose result is the adapter's own stations list;
        // without it, filteredStations and stations would be the same object.
        adapter.filteredStations = new ArrayList<>((ArrayList<Station2>) results.values);
        adapter.notifyDataSetChanged();
    }
}
