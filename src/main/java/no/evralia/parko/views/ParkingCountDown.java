/*
 * Displays a countdown split into days, hours, minutes and seconds, each shown by its own
 * ParkingCountDownElement. The caller passes preformatted strings. An element given an empty
 * string hides itself, and the colon after the days is hidden along with the days.
 */
package no.evralia.parko.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import no.evralia.parko.R;

public class ParkingCountDown extends LinearLayout {

    private ParkingCountDownElement days;
    private ParkingCountDownElement hours;
    private ParkingCountDownElement minutes;
    private ParkingCountDownElement seconds;
    private ParkingCountDownElement dayHourColon;

    public ParkingCountDown(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
        bindViews();
    }

    private void inflateLayout(Context context) {
        LayoutInflater.from(context).inflate(R.layout.parking_countdown, this, true);
    }

    private void bindViews() {
        days = (ParkingCountDownElement) findViewById(R.id.parking_countdown_days);
        hours = (ParkingCountDownElement) findViewById(R.id.parking_countdown_hours);
        minutes = (ParkingCountDownElement) findViewById(R.id.parking_countdown_minutes);
        seconds = (ParkingCountDownElement) findViewById(R.id.parking_countdown_seconds);
        dayHourColon = (ParkingCountDownElement) findViewById(R.id.parking_countdown_colon_day_hour);
    }

    /**
     * Expects at least four entries in the order days, hours, minutes, seconds. An empty or null
     * days entry hides both the days element and the colon, so the display starts at hours.
     */
    public void setCountDown(String[] countDownElements) {
        dayHourColon.setVisibility(TextUtils.isEmpty(countDownElements[0]) ? GONE : VISIBLE);
        days.setValue(countDownElements[0]);

        hours.setValue(countDownElements[1]);
        minutes.setValue(countDownElements[2]);
        seconds.setValue(countDownElements[3]);
    }
}
