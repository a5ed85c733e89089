/*
 * Describes one search: either the departures from a source station or a route to a destination,
 * with an optional date and time. A single calendar holds the chosen date and time together.
 * setDate copies only its day, month and year, and setTime only its hour and minute. Each of them
 * clears the isToday or isNow flag, which otherwise means the current clock is used. The getters
 * read either the clock or that calendar, and writeToIntent and fromBundle carry a request through
 * Intent extras as day/month/year and hour:minute strings.
 */
package com.dalbelia.metrovalencia.card;

import android.content.Intent;
import android.os.Bundle;

import java.util.Calendar;
import java.util.Locale;

public final class SearchRequest
{
    public boolean isRoute;
    public boolean isSimple;
    public boolean isToday;
    public boolean isNow;
    public String sourceEntity;
    public int sourceStationId;
    public String destEntity;
    public int destStationId;
    /**
     * -1 by default, including in copies; only fromBundle restores a value, from the databaseId
     * extra.
     */
    public int databaseId;
    /**
     * Store for a chosen date and time, kept with seconds and milliseconds at zero; its fields
     * only matter while isToday or isNow is false.
     */
    public Calendar calendar;

    private SearchRequest()
    {
        databaseId = -1;
        calendar = Calendar.getInstance();
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        isRoute = false;
        isSimple = false;
        isToday = true;
        isNow = true;
    }
    /**
     * Source-only request for now and today; copy and fromBundle start from it.
     */
    private SearchRequest(String sourceEntity, int sourceStationId)
    {
        this();
        this.sourceEntity = sourceEntity;
        this.sourceStationId = sourceStationId;
        isRoute = false;
        isSimple = true;
        isToday = true;
        isNow = true;
    }
    public SearchRequest(String sourceEntity, int sourceStationId, Calendar date, Calendar time)
    {
        this();
        this.sourceEntity = sourceEntity;
        this.sourceStationId = sourceStationId;
        isRoute = false;
        isSimple = true;
        // A null date means today and a null time means now; otherwise the given fields are copied
        // into calendar.
        if (date == null)
            isToday = true;
        else
        {
            setDate(date);
            isToday = false;
        }
        if (time == null)
            isNow = true;
        else
        {
            setTime(time);
            isNow = false;
        }
    }

    public SearchRequest(String sourceEntity, int sourceStationId, String destEntity, int destStationId, Calendar date, Calendar time)
    {
        this();
        this.sourceEntity = sourceEntity;
        this.sourceStationId = sourceStationId;
        this.destEntity = destEntity;
        this.destStationId = destStationId;
        // Unlike the source-only constructors this sets route mode, so writeToIntent also writes
        // the destination.
        isRoute = true;
        isSimple = false;
        if (date == null)
            isToday = true;
        else
        {
            setDate(date);
            isToday = false;
        }
        if (time == null)
            isNow = true;
        else
        {
            setTime(time);
            isNow = false;
        }
    }

    /**
     * Returns a new calendar at midnight, of the current day or of the stored date, so callers can
     * change it without touching calendar.
     */
    public Calendar getDateCalendar()
    {
        Calendar dateCalendar;
        if (isToday)
        {
            dateCalendar = Calendar.getInstance();
            dateCalendar.set(Calendar.MILLISECOND, 0);
            dateCalendar.set(Calendar.SECOND, 0);
            dateCalendar.set(Calendar.MINUTE, 0);
            dateCalendar.set(Calendar.HOUR_OF_DAY, 0);
        } else
        {
            dateCalendar = (Calendar)calendar.clone();
            dateCalendar.set(Calendar.MILLISECOND, 0);
            dateCalendar.set(Calendar.SECOND, 0);
            dateCalendar.set(Calendar.MINUTE, 0);
            dateCalendar.set(Calendar.HOUR_OF_DAY, 0);
        }
        return dateCalendar;
    }

    public String getDateString()
    {
        int month;
        int day;
        int year;
        if (isToday)
        {
            Calendar now = Calendar.getInstance();
            day = now.get(Calendar.DAY_OF_MONTH);
            // Calendar months start at 0, hence the added 1: 5 March 2024 is formatted as
            // 05/03/2024.
            month = 1 + now.get(Calendar.MONTH);
            year = now.get(Calendar.YEAR);
        } else
        {
            day = calendar.get(Calendar.DAY_OF_MONTH);
            month = 1 + calendar.get(Calendar.MONTH);
            year = calendar.get(Calendar.YEAR);
        }
        return String.format(Locale.getDefault(), "%02d/%02d/%d", day, month, year);
    }


    /**
     * Returns a new calendar whose hour and minute come from the clock or from the stored time;
     * its date fields are overwritten, so only hour and minute are meant to be read, as setTime
     * does.
     */
    public Calendar getTimeCalendar()
    {
        Calendar c;
        if (isNow)
        {
            c = Calendar.getInstance();
            c.set(Calendar.MILLISECOND, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.DAY_OF_MONTH, 0);
            c.set(Calendar.MONTH, 0);
            c.set(Calendar.YEAR, 0);
        } else
        {
            c = (Calendar)calendar.clone();
            c.set(Calendar.MILLISECOND, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.DAY_OF_MONTH, 0);
            c.set(Calendar.MONTH, 0);
            c.set(Calendar.YEAR, 0);
        }
        return c;
    }

    public String getTimeString()
    {
        int hour;
        int minute;
        if (isNow)
        {
            Calendar c = Calendar.getInstance();
            hour = c.get(Calendar.HOUR_OF_DAY);
            minute = c.get(Calendar.MINUTE);
        } else
        {
            hour = calendar.get(Calendar.HOUR_OF_DAY);
            minute = calendar.get(Calendar.MINUTE);
        }
        // Uses the 24-hour field, so 9:05 in the evening becomes 21:05.
        return String.format(Locale.getDefault(), "%02d:%02d", hour, minute);
    }

    /**
     * Changes only the source; route mode and any destination are left as they were.
     */
    public void setSource(String sourceEntity, int sourceStationId)
    {
        this.sourceEntity = sourceEntity;
        this.sourceStationId = sourceStationId;
    }

    /**
     * A request becomes a route search once a destination is set; no method here switches it back.
     */
    public void setDestination(String destEntity, int destStationId)
    {
        this.destEntity = destEntity;
        this.destStationId = destStationId;
        isRoute = true;
        isSimple = false;
    }

    /**
     * Copies only hour and minute, so a date set earlier is kept.
     */
    public void setTime(Calendar time)
    {
        calendar.set(Calendar.HOUR_OF_DAY, time.get(Calendar.HOUR_OF_DAY));
        calendar.set(Calendar.MINUTE, time.get(Calendar.MINUTE));
        isNow = false;
    }

    /**
     * Copies only day, month and year, so a time set earlier is kept.
     */
    public void setDate(Calendar date)
    {
        calendar.set(Calendar.DAY_OF_MONTH, date.get(Calendar.DAY_OF_MONTH));
        calendar.set(Calendar.MONTH, date.get(Calendar.MONTH));
        calendar.set(Calendar.YEAR, date.get(Calendar.YEAR));
        isToday = false;
    }

    /**
     * The copy starts with databaseId -1; date and time are carried over through setDate and
     * setTime only when they were fixed.
     */
    public SearchRequest copy()
    {
        SearchRequest request;
        request = new SearchRequest(sourceEntity, sourceStationId);
        if (isRoute)
            request.setDestination(destEntity, destStationId);
        if (isToday)
            request.isToday = true;
        else
            request.setDate((Calendar)getDateCalendar().clone());
        if (isNow)
            request.isNow = true;
        else
            request.setTime((Calendar)getTimeCalendar().clone());
        return request;
    }


    // Functions needed to make SearchRequest "persistable".

    public void writeToIntent(Intent intent)
    {
        // The time and date strings are written even when isNow or isToday is true; fromBundle
        // ignores them in that case.
        intent.putExtra("time", getTimeString());
        intent.putExtra("isNow", isNow);
        intent.putExtra("date", getDateString());
        intent.putExtra("isToday", isToday);
        intent.putExtra("sourceStationId", sourceStationId);
        intent.putExtra("sourceEntity", sourceEntity);
        if (isRoute)
        {
            // Destination extras are written only for route searches, matching fromBundle, which
            // reads them only when isRoute is true.
            intent.putExtra("destStationId", destStationId);
            intent.putExtra("destEntity", destEntity);
            intent.putExtra("isRoute", true);
        } else
        {
            intent.putExtra("isRoute", false);
        }
        intent.putExtra("databaseId", databaseId);
        // Always true here; no code in this class reads it.
        intent.putExtra("editSearchForm", true);
    }

    /**
     * Rebuilds a request from the extras written by {@link #writeToIntent}.
     */
    public static SearchRequest fromBundle(Bundle bundle)
    {
        String sourceEntity = bundle.getString("sourceEntity");
        int sourceStationId = bundle.getInt("sourceStationId");
        SearchRequest request = new SearchRequest(sourceEntity, sourceStationId);
        // Bundle.getBoolean yields false for a missing key, so a bundle without isNow or isToday
        // is read as having a fixed time or date.
        boolean isRoute = bundle.getBoolean("isRoute");
        boolean isNow = bundle.getBoolean("isNow");
        boolean isToday = bundle.getBoolean("isToday");
        if (isRoute)
            request.setDestination(bundle.getString("destEntity"), bundle.getInt("destStationId"));
        if (isNow)
        {
            request.isNow = true;
        } else
        {
            String time = bundle.getString("time");
            // A missing time string leaves the request on now, as set by the source-only
            // constructor.
            if (time != null)
            {
                // Splits on a space or colon, so "09:05" gives hour 9 and minute 5. Any other
                // number of parts throws IllegalArgumentException, and non-numeric parts throw
                // NumberFormatException from parseInt.
                String timeParts[] = time.split("[ :]");
                if (timeParts.length != 2)
                {
                    throw new IllegalArgumentException();
                } else
                {
                    int hour = Integer.parseInt(timeParts[0]);
                    int minute = Integer.parseInt(timeParts[1]);
                    Calendar timeCalendar = Calendar.getInstance();
                    // setTime takes only hour and minute, so the date fields set here do not reach
                    // the request.
                    timeCalendar.set(Calendar.DAY_OF_MONTH, 1);
                    timeCalendar.set(Calendar.MONTH, 0);
                    timeCalendar.set(Calendar.YEAR, 0);
                    timeCalendar.set(Calendar.HOUR_OF_DAY, hour);
                    timeCalendar.set(Calendar.MINUTE, minute);
                    timeCalendar.set(Calendar.SECOND, 0);
                    timeCalendar.set(Calendar.MILLISECOND, 0);
                    request.setTime(timeCalendar);
                }
            }
        }
        if (isToday)
        {
            request.isToday = true;
        } else
        {
            String date = bundle.getString("date");
            if (date != null)
            {
                // Splits on '-', '/' or a space: "05/03/2024" gives day 5, zero-based month 2 and
                // year 2024. A count other than three parts throws IllegalArgumentException.
                String dateParts[] = date.split("[-/ ]");
                if (dateParts.length != 3)
                {
                    throw new IllegalArgumentException();
                } else
                {
                    int day = Integer.parseInt(dateParts[0]);
                    int month = -1 + Integer.parseInt(dateParts[1]);
                    int year = Integer.parseInt(dateParts[2]);
                    Calendar dateCalendar = Calendar.getInstance();
                    dateCalendar.set(Calendar.DAY_OF_MONTH, day);
                    dateCalendar.set(Calendar.MONTH, month);
                    dateCalendar.set(Calendar.YEAR, year);
                    dateCalendar.set(Calendar.HOUR_OF_DAY, 0);
                    dateCalendar.set(Calendar.MINUTE, 0);
                    dateCalendar.set(Calendar.SECOND, 0);
                    dateCalendar.set(Calendar.MILLISECOND, 0);
                    request.setDate(dateCalendar);
                }
            }
        }
        // Defaults to -1 when the extra is absent.
        request.databaseId = bundle.getInt("databaseId", -1);
        return request;
    }

}
