/*
 * Pairs a station with a fixed number of stop times, which setStop fills by index. getTimeTexts
 * and getStationNames read the stops in array order, so every slot must be set before either of
 * them is called.
 */
package com.dalbelia.metrovalencia.card;

import java.util.Calendar;

public final class StationSchedule {
    public Station2 station;
    public StopTime[] stops;

    public StationSchedule(Station2 station, int count) {
        this.station = station;
        this.stops = new StopTime[count];
    }

    public final void setStop(int index, Station2 station, Calendar calendar) {
        this.stops[index] = new StopTime(station, calendar);
    }

    public final String[] getTimeTexts() {
        String[] strArr = new String[this.stops.length];
        for (int i = 0; i < this.stops.length; i++) {
            strArr[i] = this.stops[i].formatTime();
        }
        return strArr;
    }

    public final String[] getStationNames() {
        String[] strArr = new String[this.stops.length];
        for (int i = 0; i < this.stops.length; i++) {
            strArr[i] = this.stops[i].station.normalizedName;
        }
        return strArr;
    }
}
