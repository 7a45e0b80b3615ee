/*
 * Splits a timestamp, using the default time zone's Calendar, into year, zero-based month and
 * minute within the month; for example, day 2 at 01:30 gives 1*1440 + 90 = 1530.
 */
package de.pelravan.globals.loladb;

import java.util.Calendar;

public class LoLaDBInterval {
    private final long millis;
    private final int year;
    private final int month; // 0-indexed
    private final int minuteOfMonth; // 0-indexed
    
    public LoLaDBInterval(long millis) {
        this.millis = millis;
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(millis);
        year = cal.get(Calendar.YEAR);
        month = cal.get(Calendar.MONTH);
        // Seconds are dropped; the largest value, on day 31 at 23:59, is 44639.
        minuteOfMonth = (cal.get(Calendar.DAY_OF_MONTH) - 1) * 24 * 60 + cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE);
    }

    public long getMillis() {
        return millis;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getMinuteOfMonth() {
        return minuteOfMonth;
    }
}
