/*
 * Collects timetable results per station and shows them as a station spinner above a list of stop
 * times. showResults merges incoming schedules into two index-aligned lists, stations and
 * resultsByStation, keeping each known station's stops in time order without duplicates. It then
 * refreshes whichever adapters already exist. onCreateView binds the spinner to stations and the
 * times list to currentResults, and hands this fragment to CategorySelectListener and
 * ResultItemClickListener.
 */
package com.dalbelia.metrovalencia;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;

import com.dalbelia.metrovalencia.card.SearchRequest;
import com.dalbelia.metrovalencia.card.Station2;
import com.dalbelia.metrovalencia.card.StationSchedule;
import com.dalbelia.metrovalencia.card.StopTime;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

public final class TimesFragment extends Fragment {

    private ArrayList<Station2> stations;
    Spinner transbordSpinner;
    private StationListAdapter stationAdapter;
    SearchRequest selectedStation;
    private ListView timesList;
    TimesAdapter timesAdapter;
    /**
     * Entry j holds the stop times of stations[j]; showResults only ever grows both lists, and
     * always together.
     */
    ArrayList<ArrayList<StopTime>> resultsByStation;
    /**
     * Backs timesAdapter, which keeps this exact list object; showResults leaves it untouched.
     */
    ArrayList<StopTime> currentResults;

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Each field is created only while it is still null, so lists already filled by
        // showResults keep their contents.
        if (resultsByStation == null) {
            resultsByStation = new ArrayList<>();
        }

        if (currentResults == null) {
            currentResults = new ArrayList<>();
        }

        if (stations == null) {
            stations = new ArrayList<>();
        }
    }

    public final void showResults(StationSchedule[] results) {

        // The same null guards as in onCreate let this method run before onCreate has been called.
        if (resultsByStation == null) {
            resultsByStation = new ArrayList<>();
        }

        if (currentResults == null) {
            currentResults = new ArrayList<>();
        }

        if (stations == null) {
            stations = new ArrayList<>();
        }

        if (results != null) {

            for (int i = 0; i < results.length; i++) {

                int id = results[i].station.id;

                boolean found = false;

                for (int j = 0; j < stations.size(); j++) {

                    if (id == stations.get(j).id) {
                        // A station seen again has its new stops merged into its existing list
                        // rather than getting a second entry.
                        insertSorted(results[i].stops, resultsByStation.get(j));
                        found = true;
                        break;
                    }
                }

                if (!found) {

                    stations.add(results[i].station);

                    StopTime[] stopTimes = results[i].stops;
                    // A first-seen station's stops are copied in array order without sorting, so
                    // later merges assume that order is already by time.
                    ArrayList<StopTime> newList = new ArrayList<>(Arrays.asList(stopTimes));

                    resultsByStation.add(newList);
                }
            }

            // The adapters exist only after onCreateView; until then the data is only stored, and
            // it appears once the views are built.
            if (stationAdapter != null) {
                stationAdapter.notifyDataSetChanged();
            }

            if (timesAdapter != null) {
                timesAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Expects sortedList in ascending time order. Each stop goes before the first later time in
     * the list, or at its end when none is later, and a stop whose time equals one already listed
     * is not added.
     */
    private static void insertSorted(StopTime[] stops, ArrayList<StopTime> sortedList) {

        stops:
        for (int i = 0; i < stops.length; i++) {

            Calendar time = stops[i].time;

            // Example: the list [10:00, 10:30] and the stops [10:15, 10:30, 11:00] give [10:00,
            // 10:15, 10:30, 11:00]; the second 10:30 is skipped and 11:00 is appended.
            for (int j = 0; j < sortedList.size(); j++) {

                Calendar targetTime = sortedList.get(j).time;

                if (time.equals(targetTime)) {
                    continue stops;
                }

                if (time.before(targetTime)) {
                    sortedList.add(j, stops[i]);
                    continue stops;
                }
            }
            sortedList.add(stops[i]);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View currentView = inflater.inflate(R.layout.timetable_results, container, false);

        if (stations == null || currentResults == null || resultsByStation == null) {
            return currentView;
        }

        transbordSpinner = currentView.findViewById(R.id.spinnerTransbords);

        // The spinner adapter wraps the same stations list that showResults appends to, so
        // stations added later appear after its notifyDataSetChanged.
        stationAdapter = new StationListAdapter(getActivity(), stations);
        transbordSpinner.setAdapter(stationAdapter);
        transbordSpinner.setOnItemSelectedListener(new CategorySelectListener(this));

        timesList = currentView.findViewById(R.id.listViewTimes);

        timesAdapter = new TimesAdapter(getActivity(), currentResults);
        timesList.setAdapter(timesAdapter);
        timesList.setOnItemClickListener(new ResultItemClickListener(this));

        return currentView;
    }
}
