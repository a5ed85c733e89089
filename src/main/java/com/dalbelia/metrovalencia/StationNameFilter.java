/*
 * Filters the station list of a StationSelectorActivity owner by a typed substring. Matching runs
 * over the owner's prepared names, and the matches replace the contents of the owner's
 * filteredStations before the owner is told to refresh.
 */
package com.dalbelia.metrovalencia;

import android.widget.Filter;

import com.dalbelia.metrovalencia.card.Station2;

import java.util.ArrayList;

final class StationNameFilter extends Filter {

    final StationSelectorActivity.StationFilterOwner owner;

    StationNameFilter(StationSelectorActivity.StationFilterOwner stationFilterOwner) {
        super();
        owner = stationFilterOwner;
    }

    @Override
    protected final FilterResults performFiltering(CharSequence constraint) {
        // names must stay index-aligned with stations, because the match at names[i] adds
        // stations[i].
        int limit = owner.selector.stations.size();
        FilterResults result = new FilterResults();
        ArrayList<Station2> filteredItems = new ArrayList<>(limit);

        // A null constraint keeps every station in its original order.
        if (constraint != null) {
            String needle = StationSearchAdapter.normalizeText(constraint.toString());
            for (int i = 0; i < limit; i++) {
                if (owner.selector.names.get(i).contains(needle)) {
                    filteredItems.add(owner.selector.stations.get(i));
                }
            }
            result.values = filteredItems;
            result.count = filteredItems.size();
        } else {
            result.values = owner.selector.stations;
            result.count = owner.selector.stations.size();
        }
        return result;
    }

    @Override
    protected final void publishResults(CharSequence constraint, FilterResults results) {
        // The list is cleared and refilled in place rather than replaced, so any adapter holding
        // that same list object sees the new contents.
        owner.selector.filteredStations.clear();
        owner.selector.filteredStations.addAll((ArrayList)results.values);
        owner.notifyDataSetChanged();
    }
}
