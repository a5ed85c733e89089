package com.dalbelia.metrovalencia;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.Spinner;

import com.dalbelia.metrovalencia.card.Station2;
import com.dalbelia.metrovalencia.card.StationRepository;
import com.dalbelia.metrovalencia.card.TimeParser;
import com.dalbelia.metrovalencia.card.TransitException;

import java.util.ArrayList;

/**
 * Lists every station to pick one, filtered by the typed text and ordered by name or by distance
 * from the user's last known location. The pick is returned in the "result" extra.
 */
public class StationSelectorActivity extends AppCompatActivity {
    ArrayList<Station2> stations;
    ArrayList<Station2> filteredStations;
    ArrayList<String> names;
    StationFilterOwner stationAdapter;
    double userLatitude;
    double userLongitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_station_selector);
        try {
            new StationRepository(this);
        } catch (TransitException e) {
            TimeParser.showToast(this, e.getMessage());
            finish();
            return;
        }
        stations = StationRepository.getStations();
        filteredStations = new ArrayList<>(stations);
        names = new ArrayList<>(stations.size());
        for (Station2 station : stations) {
            names.add(StationSearchAdapter.normalizeText(station.normalizedName));
        }
        readUserLocation();

        stationAdapter = new StationFilterOwner(this);
        ListView listView = (ListView) findViewById(android.R.id.list);
        listView.setAdapter(stationAdapter);
        listView.setOnItemClickListener(new StationPickListener(this));
        ((Spinner) findViewById(R.id.station_sort_spinner)).setOnItemSelectedListener(new StationSpinnerListener(this));
        ((EditText) findViewById(R.id.station_filter_text)).addTextChangedListener(new StationTextWatcher(this));
    }

    private void readUserLocation() {
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        try {
            Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null) {
                location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            if (location != null) {
                userLatitude = location.getLatitude();
                userLongitude = location.getLongitude();
            }
        } catch (SecurityException | IllegalArgumentException e) {
        }
    }

    /**
     * Great-circle distance in metres between two points: both latitudes first, then both
     * longitudes, in degrees.
     */
    static double distanceBetween(double latitude1, double latitude2, double longitude1, double longitude2) {
        double dLat = Math.toRadians(latitude2 - latitude1);
        double dLon = Math.toRadians(longitude2 - longitude1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(latitude1)) * Math.cos(Math.toRadians(latitude2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /**
     * The list's adapter: rows of the selector's filteredStations, drawn by StationListAdapter,
     * and StationNameFilter as its filter.
     */
    static final class StationFilterOwner extends BaseAdapter implements Filterable {
        final StationSelectorActivity selector;
        private StationListAdapter rows;

        StationFilterOwner(StationSelectorActivity selector) {
            this.selector = selector;
            this.rows = new StationListAdapter(selector, selector.filteredStations);
        }

        @Override
        public int getCount() {
            return selector.filteredStations.size();
        }

        @Override
        public Object getItem(int position) {
            return selector.filteredStations.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return rows.getView(position, convertView, parent);
        }

        @Override
        public void notifyDataSetChanged() {
            // The spinner listener may have put a new list in place.
            rows = new StationListAdapter(selector, selector.filteredStations);
            super.notifyDataSetChanged();
        }

        @Override
        public Filter getFilter() {
            return new StationNameFilter(this);
        }
    }
}
