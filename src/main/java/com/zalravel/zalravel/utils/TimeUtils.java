/*
 * Date helpers: a localized "time ago" phrase built with PrettyTime, the current time, and the
 * whole minutes elapsed since a given date.
 */
package com.zalravel.zalravel.utils;

import com.ocpsoft.pretty.time.Duration;
import com.ocpsoft.pretty.time.PrettyTime;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class TimeUtils {

    public static String getTimeAgo(Date time) {
        if(time == null) {
            return null;
        }

        PrettyTime prettyTime = new PrettyTime(LocaleUtils.getCurrentLocale());
        // The list runs from the largest unit down, and only the first entry is formatted, so 2
        // hours 5 minutes ago is phrased as about 2 hours.
        List<Duration> durations = prettyTime.calculatePreciseDuration(time);
        return prettyTime.format(durations.get(0));
    }

    public static Date currentDate(){
        return Calendar.getInstance().getTime();
    }

    public static long differenceInMinutesOfTheCurrentTimeAndDate(Date dateToCompare) {
        if(dateToCompare == null) {
            // A missing date counts as infinitely old, so any "older than N minutes" check passes.
            return Long.MAX_VALUE;
        }
        long diffInMillis = currentDate().getTime() - dateToCompare.getTime();

        // Future dates clamp to 0; toMinutes truncates, so 119,999 ms gives 1.
        if(diffInMillis < 0) {
            diffInMillis = 0;
        }
        return TimeUnit.MILLISECONDS.toMinutes(diffInMillis);
    }
}
