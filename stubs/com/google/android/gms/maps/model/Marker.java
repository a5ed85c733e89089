package com.google.android.gms.maps.model;

/** Stand-in for the maps library's Marker (not served here): a position, a title and a tag. */
public final class Marker {
    private final LatLng position;
    private final String title;
    private Object tag;

    Marker(LatLng position, String title) {
        this.position = position;
        this.title = title;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public static Marker create(LatLng position, String title) {
        return new Marker(position, title);
    }
}
