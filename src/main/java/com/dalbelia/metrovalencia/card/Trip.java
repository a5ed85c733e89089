/*
 * Describes one trip: origin and destination stations, departure and arrival times, line and
 * direction station.
 */
package com.dalbelia.metrovalencia.card;

import java.util.Calendar;

public final class Trip {
    Station2 origin;
    Station2 destination;
    public Calendar departureTime;
    public Calendar arrivalTime;
    public Line line;
    public Station2 direction;

    public final void setDepartureTime(Calendar calendar) {
        // Stores a copy with seconds and milliseconds zeroed, leaving the caller's calendar
        // unchanged.
        this.departureTime = (Calendar) calendar.clone();
        this.departureTime.set(Calendar.SECOND, 0);
        this.departureTime.set(Calendar.MILLISECOND, 0);
    }
}
