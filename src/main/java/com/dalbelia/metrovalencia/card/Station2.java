package com.dalbelia.metrovalencia.card;

public final class Station2 {
    public String name;
    public int id;
    public double longitude;
    public double latitude;
    public String normalizedName;
    private String[] segments;
    public Line[] lines;

    public Station2(String name, int id, String normalizedName, Line[] lines, double latitude, double longitude, String[] segments) {
        this.name = name;
        this.id = id;
        this.normalizedName = normalizedName;
        this.latitude = latitude;
        this.longitude = longitude;
        this.lines = lines;
        this.segments = segments;
    }

    /**
     * Concatenates the segments with no separator, so {"a","b"} gives "ab" and an empty array
     * gives "". The builder capacity is only an initial size.
     */
    public final String joinSegments() {
        StringBuilder sb = new StringBuilder(this.segments.length);
        for (int i = 0; i < this.segments.length; i++) {
            sb.append(this.segments[i]);
        }
        return sb.toString();
    }
}
