/*
 * Reorders the station list of StationSelectorActivity when a sort option is picked: item 0
 * restores the original order, and item 1 sorts by distance from the stored user position. The
 * result is written to the activity's filteredStations and its adapter is notified; any other
 * position only triggers the refresh.
 */
package com.dalbelia.metrovalencia;

import android.view.View;
import android.widget.AdapterView;

import com.dalbelia.metrovalencia.card.Station2;

import java.util.ArrayList;
import java.util.LinkedList;

final class StationSpinnerListener implements AdapterView.OnItemSelectedListener {

    final StationSelectorActivity activity;

    StationSpinnerListener(StationSelectorActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (position == 0) {
            activity.filteredStations = new ArrayList<>(activity.stations);
        } else if (position == 1) {
            // Sort stations by distance to the user, nearest first
            LinkedList<Double> linkedList = new LinkedList<>();
            LinkedList<Station2> linkedList2 = new LinkedList<>();
            for (int i = 0; i < activity.stations.size(); i++) {
                Station2 station = activity.stations.get(i);

                double dist = StationSelectorActivity.distanceBetween(activity.userLatitude, station.latitude,
                        activity.userLongitude, station.longitude);

                // Insertion sort over two parallel lists: the distance list picks the slot and the
                // station list mirrors each insert. A station goes before the first entry whose
                // distance is not smaller, so on a tie the later station comes first. Example:
                // distances 3, 1, 2 build [3], then [1, 3], then [1, 2, 3].
                for (int k = 0; k < linkedList.size() + 1; k++) {
                    if (k == linkedList.size()) {
                        linkedList.add(dist);
                        linkedList2.add(station);
                        break;
                    }
                    if (!(dist > linkedList.get(k))) {
                        linkedList.add(k, dist);
                        linkedList2.add(k, station);
                        break;
                    }
                }
            }
            activity.filteredStations = new ArrayList<>(linkedList2);
        }
        activity.stationAdapter.notifyDataSetChanged();
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {

    }
}
