package com.ixredex.suzuki_app.utility;

import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Class for date and time conversions.
 * String, Date, Calendar.
 */
public class DateTimeUtils {

    /**
     * The patterns carry no time zone, so the device's default zone is used both ways.
     */
    public enum Format {
        TIME_FULL("yyyy-MM-dd'T'HH:mm:ss"),
        TIME_DAY("dd.MM.yyyy"),
        TIME_DAYTIME("HH:mm:ss");

        private String format;

        Format(String format) {
            this.format = format;
        }
    }

    /**
     * parses denoted date to String with the given format
     *
     * @param time - the time to parse
     * @param dateFormat - the date format in which time should be parsed to string
     * @return String with the given format
     */
    public static String parse(Date time, Format dateFormat) {
        if (time != null) {
            // New formatter per call with the default locale. SimpleDateFormat keeps mutable
            // state, and none is shared between calls.
            DateFormat df = new SimpleDateFormat(dateFormat.format);
            return df.format(time);
        }
        return null;
    }

    /**
     * converts given time from String to Date
     *
     * @param time - the time to parse
     * @param dateFormat - the date format in which time should be parsed to Date object
     * @return Date from given String type
     */
    public static Date parse(String time, Format dateFormat) {
        if (time != null) {
            try {
                // parse from string to Date with given format
                DateFormat df = new SimpleDateFormat(dateFormat.format);
                // Parses from the start of the string and may ignore trailing text. A mismatch at
                // the start is logged and gives null.
                return df.parse(time);
            } catch (ParseException e) {
                Log.e(DateTimeUtils.class.getSimpleName(), e.getMessage());
            }
        }
        return null;
    }

    /**
     * parses the given string via date with date format and itself to string with same or other
     * given
     * dateFormat
     *
     * @param time       - the time to parse
     * @param dateFormat - the date format in which time should be parsed to string
     * @return String with the given format
     */
    public static String parseToString(String time, Format dateFormat, Format displayFormat) {
        if (time != null) {
            // Unparseable input gives a null date, and parse(Date, ...) then returns null.
            Date date = parse(time, dateFormat);
            return parse(date, displayFormat);
        }
        return null;
    }

    /**
     * compares 2 given calendars for value of given type
     *
     * @param lhs   - calendar to compare
     * @param rhs   - other calendar to compare to
     * @param types - specifies the local day part to be compared for.
     *              See {@link Calendar#DATE} etc. for valid value range
     * @return true, if day parts are equal, otherwise false
     */
    public static boolean compare(Calendar lhs, Calendar rhs, int... types) {

        // check of day, month etc. is equal
        for (int i : types) {
            // Indices outside 0..16 are logged and skipped, not counted as a mismatch. With no
            // types the result is true.
            if (i < Calendar.FIELD_COUNT && i >= 0) {
                if (lhs.get(i) != rhs.get(i))
                    return false;
            } else {
                Log.e(DateTimeUtils.class.getSimpleName(), "type: " + i + " is out of Range: " +
                        "length=17");
            }
        }
        return true;
    }
}
