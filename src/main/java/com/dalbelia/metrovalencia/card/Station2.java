package com.dalbelia.metrovalencia.card;

public final class Station2 {
    public String name;
    public int id;
    public double longitude;
    public double latitude;
    public String normalizedName;
    private String[] zones;
    public Line[] lines;

    public Station2(String name, int id, String normalizedName, Line[] lines, double latitude, double longitude, String[] zones) {
        this.name = name;
        this.id = id;
        this.normalizedName = normalizedName;
        this.latitude = latitude;
        this.longitude = longitude;
        this.lines = lines;
        this.zones = zones;
    }

    /**
     * Concatenates the zones with no separator, so {"a","b"} gives "ab" and an empty array
     * gives "". The builder capacity is only an initial size.
     */
    public final String joinZones() {
        StringBuilder sb = new StringBuilder(this.zones.length);
        for (int i = 0; i < this.zones.length; i++) {
            sb.append(this.zones[i]);
        }
        return sb.toString();
    }
}
