/*
 * Shared SimpleDateFormat instances and static helpers that parse a string with one pattern and
 * reformat it with another, check whether a string parses, compare two parsed values, and shift a
 * Date by days or years. Parse failures are logged or printed and turned into a fallback result,
 * either the input text or false, instead of being thrown, so callers never see ParseException.
 */
package com.ixvano.splashon_site.utils;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateTime {

    private static final String TAG = DateTime.class.getSimpleName();

    /*
     * Note : all formats use Locale.US
     */
    public static final SimpleDateFormat DATE_TIME_MONTH_FIRST_12_FORMAT = new SimpleDateFormat(
        "MM-dd-yyyy hh:mm aa", Locale.US);

    public static final SimpleDateFormat DATE_TIME_YEAR_FIRST_24_FORMAT = new SimpleDateFormat(
        "yyyy-MM-dd HH:mm:ss", Locale.US);

    public static final SimpleDateFormat TIME_24 = new SimpleDateFormat("HH:mm:ss", Locale.US);
    public static final SimpleDateFormat TIME_12 = new SimpleDateFormat("hh:mm aa", Locale.US);
    public static final SimpleDateFormat DATE_WEEKDAY_MONTH_DAY = new SimpleDateFormat("EEE MMMM  dd", Locale.US);

    public static final SimpleDateFormat DATE_YEAR_FIRST_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    public static final SimpleDateFormat DATE_MONTH_FIRST_FORMAT = new SimpleDateFormat("MM-dd-yyyy", Locale.US);

    /**
     * The pattern contains a newline, so output spans two lines: abbreviated month and day, then
     * 12-hour time with its AM/PM marker.
     */
    public static final SimpleDateFormat CHECKIN_FORMAT = new SimpleDateFormat(
        "MMM dd\nhh:mm aa", Locale.US);

    public static final SimpleDateFormat DATE_YEAR_DEFAULT_FORMAT = new SimpleDateFormat(
        "dd/MM/yyyy", Locale.US);

    /**
     * Extract the time from a datetime string
     * @param dateTime datetime string
     * @param inputDateTimeFormat input datetime string format
     * @return string time in hh:mm aa for 24h inputs, otherwise in HH:mm:ss
     */
    public static String getTime(String dateTime, SimpleDateFormat inputDateTimeFormat) {
        // Output defaults to 24-hour time and only the two 24-hour input patterns switch it to
        // 12-hour; for example "13:05:00" parsed with TIME_24 becomes "01:05 PM".
        SimpleDateFormat outputFormat = TIME_24;
        if (inputDateTimeFormat.equals(TIME_24) || inputDateTimeFormat.equals(DATE_TIME_YEAR_FIRST_24_FORMAT)) {
            outputFormat = TIME_12;
        }
        return convertDateTime(dateTime, inputDateTimeFormat, outputFormat);
    }

    public static String getDateTime(String dateString, String timeString,
        SimpleDateFormat format24h) {
        // Date and time are joined with a single space, so the given format needs a matching space
        // between its date and time parts.
        String input = dateString + " " + timeString;

        // Only a month-first 12-hour input is converted to the year-first 24-hour layout; every
        // other input format produces month-first 12-hour output.
        SimpleDateFormat outputFormat = DATE_TIME_MONTH_FIRST_12_FORMAT;
        if (format24h.equals(DATE_TIME_MONTH_FIRST_12_FORMAT)) {
            outputFormat = DATE_TIME_YEAR_FIRST_24_FORMAT;
        }
        return convertDateTime(input, format24h, outputFormat);
    }

    public static boolean isGreaterThan(String date, String compareDate, SimpleDateFormat format) {
        boolean greater = false;
        try {
            Date formattedDate = format.parse(date);
            Date formattedComparingDate = format.parse(compareDate);

            // Returns true only when date is strictly earlier than compareDate; equal values, or a
            // parse failure of either string, leave it false.
            if (formattedDate.compareTo(formattedComparingDate) < 0) {
                // compareDate is later than date
                greater = true;
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return greater;
    }

    public static boolean validDate(String dateTime, SimpleDateFormat format) {
        boolean result = true;
        try {
            // Only parse success matters and the value is discarded; DateFormat.parse reads from
            // the start and may ignore trailing text, and a lenient format accepts out-of-range
            // fields such as month 13.
            format.parse(dateTime);

        } catch (ParseException pe) {
            Log.i(TAG, "Input datetime " + dateTime + " unsuccessful");
            result = false;
        }
        return result;
    }

    /**
     * Performs the same check as validDate, as a separate entry point for time strings.
     */
    public static boolean validTime(String dateTime, SimpleDateFormat format) {
        boolean result = true;
        try {
            format.parse(dateTime);

        } catch (ParseException pe) {
            Log.i(TAG, "Input datetime " + dateTime + " unsuccessful");
            result = false;
        }
        return result;
    }

    /**
     * Convert the input datetime string to a desired date format
     * @param inputDateTime datatime string
     * @param inputFormat input datetime format
     * @param outputFormat output datetime format
     * @return formatted datetime string
     */
    public static String convertDateTime(String inputDateTime, SimpleDateFormat inputFormat,
        SimpleDateFormat outputFormat) {

        // Starts as the raw input, so an unparseable string comes back unchanged rather than null.
        String output = inputDateTime;
        try {
            Date dateTime = inputFormat.parse(inputDateTime);
            output = outputFormat.format(dateTime);
        } catch (ParseException pe) {
            Log.i(TAG, "Input datetime " + inputDateTime + " unsuccessful");
        }
        return output;
    }

    public static Date addDays(Date date, int days) {
        // Calendar.add carries across month and year boundaries, and a negative count moves
        // backward; the calendar uses the default time zone and locale.
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DATE, days);
        return cal.getTime();
    }

    /**
     * Works like addDays with whole years; Calendar.add pins the day to the last valid day of the
     * month, so 29 February plus one year gives 28 February.
     */
    public static Date addYears(Date date, int years) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.YEAR, years);
        return cal.getTime();
    }
}
