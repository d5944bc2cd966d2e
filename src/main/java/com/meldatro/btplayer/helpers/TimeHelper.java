/*
 * Converts between Date values, millisecond durations and strings using SimpleDateFormat patterns.
 * Parse failures are reported to Sentry and turned into null.
 */
package com.meldatro.btplayer.helpers;

import io.sentry.core.Sentry;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class TimeHelper {

    public static final String FORMAT_FR_FULL = "dd/MM/yyyy HH:mm:ss";
    public static final String FORMAT_EN_FULL = "yyyy-MM-dd HH:mm:ss";
    public static final String FORMAT_EN_DATE = "yyyy-MM-dd";
    public static final String FORMAT_FR_DATE = "dd/MM/yyyy";
    public static final String FORMAT_TIME = "HH:mm:ss";

    public static String formatDate(Date date, String format) {
        // A null date gives an empty string instead of throwing.
        if (date == null) { return ""; }
        DateFormat dateFormat = new SimpleDateFormat(format);

        return dateFormat.format(date);
    }

    public static String formatTime(long time, String format) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        DateFormat dateFormat = new SimpleDateFormat(format);
        // GMT stops a duration from being shifted by the device time zone: 5400000 ms with
        // FORMAT_TIME gives 01:30:00, and a day or more wraps past 24 hours.
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+0"));

        return dateFormat.format(calendar.getTime());
    }

    public static Date parse(String date, String format) {
        Date parsedDate = null;

        if (date != null && !date.isEmpty()) {
            // Six zero fraction digits are shortened to three before parsing; parse reads from the
            // start of the string and ignores any text left after the pattern.
            if(date.contains(".000000")) {
                date = date.replace(".000000", ".000");
            }

            SimpleDateFormat simpleDateFormat =new SimpleDateFormat(format);

            try {
                // A null, empty or unparseable input yields null.
                parsedDate = simpleDateFormat.parse(date);
            } catch (ParseException e) {
                Sentry.captureException(e);
            }
        }

        return parsedDate;
    }

    public static String now() {
        SimpleDateFormat simpleDateFormat =new SimpleDateFormat(FORMAT_EN_FULL);
        // Uses FORMAT_EN_FULL in the device time zone, the same format ResultsAdapter passes to
        // parse.
        return simpleDateFormat.format(new Date());
    }

    public static boolean isEmpty(String date, String format) {
        // Zero dates count as empty before any parsing; after parsing, an unparseable value or one
        // at the epoch start also counts as empty.
        if(date.isEmpty() || date.equals("0000-00-00") || date.equals("0000-00-00 00:00:00")) {
            return true;
        }

        Date parsedDate = TimeHelper.parse(date, format);

        return parsedDate == null || parsedDate.getTime() == 0;
    }

}
