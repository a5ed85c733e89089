package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the maps library's GoogleMap (a renderer, not served here): it keeps the camera
 * and the markers that the app sets and hands marker clicks to the listener. No map is drawn.
 */
public final class GoogleMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final List<Marker> markers = new ArrayList<>();
    private CameraPosition cameraPosition;
    private OnMarkerClickListener markerClickListener;

    /** Moves the camera. */
    public void a(CameraUpdate update) {
        cameraPosition = update.position;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public Marker addMarker(LatLng position, String title) {
        Marker marker = Marker.create(position, title);
        markers.add(marker);
        return marker;
    }

    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    /** What a tap on the marker does. */
    public boolean clickMarker(Marker marker) {
        // Where this gives false, the library centres the camera on the marker and opens its info
        // window; this stub does nothing more.
        return markerClickListener != null && markerClickListener.onMarkerClick(marker);
    }
}
