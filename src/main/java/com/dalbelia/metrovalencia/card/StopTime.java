/*
 * Links a station to a time and formats that time as a zero-padded hour and minute.
 */
package com.dalbelia.metrovalencia.card;

import java.util.Calendar;
import java.util.Locale;

public final class StopTime {
    public Calendar time;
    public Station2 station;

    public StopTime(Station2 station, Calendar calendar) {
        this.station = station;
        // Cloned so later changes to the caller's calendar do not move this stop. Seconds and
        // milliseconds are zeroed, and 7:05:42 formats as 07:05.
        this.time = (Calendar) calendar.clone();
        this.time.set(Calendar.SECOND, 0);
        this.time.set(Calendar.MILLISECOND, 0);
    }

    public final String formatTime() {
        int hour = this.time.get(Calendar.HOUR_OF_DAY);
        int minute = this.time.get(Calendar.MINUTE);
        return String.format(Locale.getDefault(), "%02d:%02d", hour, minute);
    }
}
