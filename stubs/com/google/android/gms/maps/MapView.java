package com.google.android.gms.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the maps library's MapView (a renderer, not served here): an empty view that
 * hands its GoogleMap stand-in to the app. No map is drawn.
 */
public class MapView extends FrameLayout {
    private final GoogleMap map = new GoogleMap();

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        // Calls back synchronously, unlike the library's later main-thread callback.
        callback.onMapReady(map);
    }
}
