/*
 * Handles taps on search suggestions on the maps screen. It takes the Station2 at the tapped
 * position in the activity's suggestionsAdapter and, when googleMap is set, moves the camera to
 * that station's latitude and longitude. It then writes the station's normalizedName into the
 * search box.
 */
package com.dalbelia.metrovalencia;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.dalbelia.metrovalencia.card.Station2;

final class MapSuggestionListener implements android.support.v7.widget.SearchView.OnSuggestionListener {
    final MapsActivity activity;
    MapSuggestionListener(MapsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onSuggestionSelect(int position) {
        // Returning false leaves selection to the search view's default handling.
        return false;
    }

    @Override
    public final boolean onSuggestionClick(int position) {
        Station2 selectedItem = (Station2) activity.suggestionsAdapter.getItem(position);
        LatLng position1 = new LatLng(selectedItem.latitude, selectedItem.longitude);
        if(activity.googleMap != null) {
            CameraPosition.Builder builder = new CameraPosition.Builder();
            builder.a = position1;
            builder.b = 15.0F;
            builder.d = 0.0F;
            builder.c = 0.0F;
            CameraPosition cameraPosition = builder.build();
            activity.googleMap.a(CameraUpdateFactory.newCameraPosition(
                    cameraPosition
            ));
        }
        // Passing false only fills in the text and does not submit the query.
        activity.searchView.setQuery(selectedItem.normalizedName, false);
        // Returning true marks the click as handled, so the search view skips its own default
        // action.
        return true;
    }
}
