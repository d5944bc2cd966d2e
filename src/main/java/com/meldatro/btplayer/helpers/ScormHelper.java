/*
 * Handles SCORM tracking values: status strings, date pattern strings, and conversions of
 * durations in the P...T...H...M...S style. parse turns a duration into milliseconds, and sum adds
 * two durations into a Date. convertSessionTime rewrites an hour:minute:second value, or a PT
 * value with a fraction, into the PT form.
 */
package com.meldatro.btplayer.helpers;

import io.sentry.core.Sentry;

import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ScormHelper {

    // Status SCORM
    public static final String STATUS_COMPLETED = "completed";
    public static final String STATUS_NOT_ATTEMPTED = "not attempted";
    public static final String STATUS_INCOMPLETE = "incomplete";
    public static final String STATUS_PASSED = "passed";
    public static final String STATUS_FAILED = "failed";
    public static final String STATUS_UNKNOWN = "unknown";

    public static final String UNKNOWN_IP_ADDRESS = "Unknown";

    // Formats de date SCORM
    public static final String FORMAT_SCORM_FULL = "'P'yyyy'Y'MM'M'dd'DT'HHHH'H'mm'M'ss'S'";
    /**
     * These are SimpleDateFormat patterns with quoted literal letters; HHHH pads the hours to four
     * digits.
     */
    public static final String FORMAT_SCORM_TIME = "'PT'HHHH'H'mm'M'ss'S'";
    public static final String FORMAT_SCORM_DATE = "'P'yyyy'Y'MM'M'dd'D'";

    public static Date sum(String time1, String time2) {
        long ms1 = parse(time1);
        long ms2 = parse(time2);

        Calendar cal = Calendar.getInstance();
        // The sum is taken as a time since the epoch, so formatting it in GMT, as
        // TimeHelper.formatTime does, gives the duration as clock time: PT1H plus PT30M is 5400000
        // ms, shown as 01:30:00.
        cal.setTimeInMillis(ms1 + ms2);
        return cal.getTime();
    }

    public static long parse(String time) {
        // Empty and zero forms are swapped for a zero duration that the pattern below accepts.
        if(time.equals("") || time.equals("0000:00:00.00") || time.equals("P0S")) {
            time = "P0000Y00M00DT0000H00M00S";
        }

        long ms = 0;

        try {
            String patternString = "^P((\\d*)Y)?((\\d*)M)?((\\d*)D)?(T((\\d*)H)?((\\d*)M)?((\\d*)(\\.(\\d{1,2}))?S)?)?$";
            Pattern pattern = Pattern.compile(patternString);
            Matcher matcher = pattern.matcher(time);
            // If the string does not match, the group calls below throw; the exception is sent to
            // Sentry and whatever ms holds at that point, here 0, is returned.
            matcher.matches();

            // Only the time part is added: group 9 holds hours, 11 minutes and 13 whole seconds,
            // so PT1H2M3S gives 3600000 + 120000 + 3000 = 3723000 ms, while the year, month and
            // day groups are not read.
            ms += (matcher.group(9) == null ? 0 : Integer.parseInt(matcher.group(9))) * 3600000L;
            ms += (matcher.group(11) == null ? 0 : Integer.parseInt(matcher.group(11))) * 60000L;
            ms += (matcher.group(13) == null ? 0 : Integer.parseInt(matcher.group(13))) * 1000L;
            ms += (matcher.group(15) == null ? 0 : Integer.parseInt(matcher.group(15)));
        } catch (Exception e) {
            Sentry.captureException(e);
        }

        return ms;
    }


    public static String convertSessionTime(String time) {
        // Null, empty and zero inputs give a zero duration.
        if(time == null || time.equals("") || time.equals("0000:00:00.00") || time.equals("P0S")) {
            return "PT0H0M0S";
        }

        if(time.startsWith("PT")) {
            if (time.contains(".")) {
                // Fractional seconds are cut off: PT1H2M3.45S becomes PT1H2M3S.
                return time.split("\\.")[0] + "S";
            } else {
                return time;
            }
        }

        try {
            // In the colon form the dot acts as a fourth separator: 0012:34:56.78 splits into
            // 0012, 34, 56 and 78 and gives PT0012H34M56S; with fewer than four parts the indexing
            // throws and the zero duration is returned.
            String[] sessionTime = time.replace(".", ":").split(":");
            int l = sessionTime.length;
            return "PT" + sessionTime[l - 4] + "H" + sessionTime[l - 3] + "M" + sessionTime[l - 2] + "S";
        } catch (Exception e) {
            return "PT0H0M0S";
        }
    }

}
