package com.google.android.gms.maps.model;

/** Stand-in for the maps library's CameraPosition (not served here): target, zoom, tilt, bearing. */
public final class CameraPosition {
    public final LatLng target;
    public final float zoom;
    public final float tilt;
    public final float bearing;

    CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
        // Unlike the library, there is no null-target or tilt-range check and no bearing
        // normalising.
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt;
        this.bearing = bearing;
    }

    public static final class Builder {
        /** Target. */
        public LatLng a;
        /** Zoom. */
        public float b;
        /** Tilt. */
        public float c;
        /** Bearing. */
        public float d;

        public CameraPosition build() {
            return new CameraPosition(a, b, c, d);
        }
    }
}
