/*
 * Shows a target end date and time together with the remaining time as two-digit hour and minute
 * fields. setValues is the only entry point: it formats the end timestamp through
 * DateTimeFormatter and splits the remaining milliseconds into a RemainingTime, whose hour and
 * minute values are padded here.
 */
package no.evralia.parko.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import no.evralia.parko.R;
import no.evralia.parko.domain.RemainingTime;
import no.evralia.parko.utils.DateTimeFormatter;

public class DateTimeFrame extends RelativeLayout {

    private TextView dateTime;
    private TextView remainingHours;
    private TextView remainingMinutes;

    public DateTimeFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
        bindViews();
    }

    private void inflateLayout(Context context) {
        LayoutInflater.from(context).inflate(R.layout.date_time_frame, this, true);
    }

    private void bindViews() {
        dateTime = (TextView) findViewById(R.id.date_time_frame_end_date);
        remainingHours = (TextView) findViewById(R.id.date_time_frame_remaining_hours);
        remainingMinutes = (TextView) findViewById(R.id.date_time_frame_remaining_minutes);
    }


    public void setValues(long endTimeMs, long msRemaining) {
        dateTime.setText(DateTimeFormatter.formatDateTimeWithText(getContext(), endTimeMs));

        // Negative input is passed through unchanged; the field formatters below decide what a
        // missing or non-positive part shows.
        RemainingTime remainingTime = DateTimeFormatter.getRemainingTime(msRemaining);
        formatRemainingHours(remainingTime.getHours());
        formatRemainingMinutes(remainingTime.getMinutes());
    }

    /**
     * A null, zero or negative value shows "00", and positive values go through two-digit padding.
     */
    private void formatRemainingHours(Integer hours) {
        if (hours != null && hours > 0) {
            remainingHours.setText(formatRemainingTimeField(hours));
        } else {
            remainingHours.setText("00");
        }
    }

    private void formatRemainingMinutes(Integer minutes) {
        if (minutes != null && minutes > 0) {
            remainingMinutes.setText(formatRemainingTimeField(minutes));
        } else {
            remainingMinutes.setText("00");
        }
    }

    private String formatRemainingTimeField(Integer hoursOrMinutes) {
        // Pads single digits only: 7 becomes "07", 12 stays "12", and 120 stays "120".
        return (hoursOrMinutes < 10 ? "0" : "") + hoursOrMinutes;
    }
}
