/*
 * Holds a found route as its trip segments plus zones and duration, and lists the stations it
 * passes.
 */
package com.dalbelia.metrovalencia.card;

import java.util.ArrayList;

/**
 * This class holds a route found by a search.
 */
public final class Route
{
    public Trip[] segments;
    public String[] zones;
    public String duration;

    /**
     * Needs at least one segment: segments A to B and B to C give A, B, C.
     */
    public ArrayList<Station2> getStops()
    {
        ArrayList<Station2> stops = new ArrayList<>();
        for (Trip transfer : segments) {
            stops.add(transfer.origin);
        }
        stops.add((segments[segments.length - 1]).destination);
        return stops;
    }
}
