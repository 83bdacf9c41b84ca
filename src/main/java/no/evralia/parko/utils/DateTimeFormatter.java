package no.evralia.parko.utils;

import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import java.util.Calendar;
import java.util.Locale;

import no.evralia.parko.domain.RemainingTime;

/**
 * Formats times given in epoch milliseconds and durations given in milliseconds.
 */
public class DateTimeFormatter {
    private static final long SECOND_MS = 1000L;
    private static final long MINUTE_MS = 60 * SECOND_MS;
    private static final long HOUR_MS = 60 * MINUTE_MS;
    private static final long DAY_MS = 24 * HOUR_MS;

    /**
     * One line for the notification: "hh:mm:ss", led by "d:" from one day up.
     */
    public static String formatCountDown(long ms) {
        String[] elements = formatCountDownArray(ms);
        String time = elements[1] + ":" + elements[2] + ":" + elements[3];
        return elements[0].length() == 0 ? time : elements[0] + ":" + time;
    }

    /**
     * Days, hours, minutes and seconds, whole units only. Days are "" under one day; the others
     * have two digits, e.g. 90061000 ms gives {"1", "01", "01", "01"}.
     */
    public static String[] formatCountDownArray(long ms) {
        long days = ms / DAY_MS;
        return new String[]{
                days == 0 ? "" : String.valueOf(days),
                twoDigits((ms % DAY_MS) / HOUR_MS),
                twoDigits((ms % HOUR_MS) / MINUTE_MS),
                twoDigits((ms % MINUTE_MS) / SECOND_MS)};
    }

    private static String twoDigits(long value) {
        return String.format(Locale.US, "%02d", value);
    }

    public static CharSequence formatTime(long ms) {
        return DateFormat.format("HH:mm", ms);
    }

    public static CharSequence formatDate(long ms) {
        return DateFormat.format("dd.MM.yyyy", ms);
    }

    public static boolean isToday(long ms) {
        return DateUtils.isToday(ms);
    }

    public static CharSequence formatDateTime(long ms) {
        return DateFormat.format("dd.MM.yyyy HH:mm", ms);
    }

    /**
     * Yesterday, today or tomorrow by name with the time, e.g. "Tomorrow 08:30"; other days as formatDateTime.
     */
    public static CharSequence formatDateTimeWithText(Context context, long ms) {
        if (isWithinOneDayOfToday(ms)) {
            return formatRelativeDay(ms) + " " + formatTime(ms);
        }
        return formatDateTime(ms);
    }

    /**
     * Yesterday, today or tomorrow by name with the time; other days with weekday, day, month
     * and year.
     */
    public static CharSequence formatDateTimeWithLongText(Context context, long ms) {
        if (isWithinOneDayOfToday(ms)) {
            return formatRelativeDay(ms) + " " + formatTime(ms);
        }
        return DateUtils.formatDateTime(context, ms, DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_TIME);
    }

    /**
     * Full date and time for a receipt, never relative to today.
     */
    public static String formatDateTimeForSummary(Context context, long ms) {
        return DateUtils.formatDateTime(context, ms, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_TIME);
    }

    /**
     * Whole hours and the whole minutes left over, e.g. 5400000 ms gives 1 and 30.
     */
    public static RemainingTime getRemainingTime(long ms) {
        return new RemainingTime((int) (ms / HOUR_MS), (int) ((ms % HOUR_MS) / MINUTE_MS));
    }

    private static CharSequence formatRelativeDay(long ms) {
        return DateUtils.getRelativeTimeSpanString(ms, System.currentTimeMillis(), DateUtils.DAY_IN_MILLIS);
    }

    /**
     * True for yesterday, today and tomorrow by the calendar, whatever the time of day.
     */
    private static boolean isWithinOneDayOfToday(long ms) {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(ms);
        Calendar candidate = Calendar.getInstance();
        candidate.add(Calendar.DAY_OF_YEAR, -2);
        for (int i = 0; i < 3; i++) {
            candidate.add(Calendar.DAY_OF_YEAR, 1);
            if (day.get(Calendar.YEAR) == candidate.get(Calendar.YEAR) && day.get(Calendar.DAY_OF_YEAR) == candidate.get(Calendar.DAY_OF_YEAR)) {
                return true;
            }
        }
        return false;
    }
}
