package com.dalbelia.metrovalencia;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dalbelia.metrovalencia.card.Station2;
import com.dalbelia.metrovalencia.card.StationRepository;
import com.dalbelia.metrovalencia.card.TimeParser;
import com.dalbelia.metrovalencia.card.TransitException;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

/**
 * The zonal plan ("view" extra "zonal") or a map with every station as a marker and a station
 * search in the action bar. With "forResults", a chosen marker is returned to the caller.
 */
public class MapsActivity extends AppCompatActivity implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener {
    StationSearchAdapter suggestionsAdapter;
    SearchView searchView;
    GoogleMap googleMap;
    private boolean zonal;
    private boolean forResults;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);
        zonal = "zonal".equals(getIntent().getStringExtra("view"));
        forResults = getIntent().getBooleanExtra("forResults", false);
        findViewById(R.id.zone_map).setVisibility(zonal ? View.VISIBLE : View.GONE);
        MapView mapView = (MapView) findViewById(R.id.map);
        mapView.setVisibility(zonal ? View.GONE : View.VISIBLE);
        if (!zonal) {
            mapView.getMapAsync(this);
        }
    }

    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        try {
            new StationRepository(this);
        } catch (TransitException e) {
            TimeParser.showToast(this, e.getMessage());
            return;
        }
        for (Station2 station : StationRepository.getStations()) {
            Marker marker = map.addMarker(new LatLng(station.latitude, station.longitude), station.normalizedName);
            marker.setTag(station);
        }
        CameraPosition.Builder builder = new CameraPosition.Builder();
        builder.a = new LatLng(39.4699, -0.3763);
        builder.b = 12.0F;
        map.a(CameraUpdateFactory.newCameraPosition(builder.build()));
        if (forResults) {
            map.setOnMarkerClickListener(this);
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        Station2 station = (Station2) marker.getTag();
        new MaterialDialog.Builder(this)
                .a(station.normalizedName)
                .b(getString(R.string.choose_station))
                .a(new ReturnResultListener(this, station))
                .c(new DismissDialogListener(this))
                .g();
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (zonal) {
            return true;
        }
        getMenuInflater().inflate(R.menu.maps_menu, menu);
        searchView = (SearchView) menu.findItem(R.id.action_search_station).getActionView();
        suggestionsAdapter = new StationSearchAdapter(this);
        searchView.setSuggestionsAdapter(suggestionsAdapter);
        searchView.setOnSuggestionListener(new MapSuggestionListener(this));
        return true;
    }
}
