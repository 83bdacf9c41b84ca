/*
 * Lets the user adjust a parking end time with a five-minute and a sixty-minute stepper, and shows
 * the resulting end time. Both steppers report to onTotalChanged, which sums their totals, keeps
 * the sum from going below zero and refreshes the DateTimeFrame. getExtendMs returns the clamped
 * sum.
 */
package no.evralia.parko.views;

import android.content.Context;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import no.evralia.parko.R;
import no.evralia.parko.domain.Parking;

public class ParkingTimeChanger extends LinearLayout implements AddMinutesCallback {

    private static final long VIBRATION_TIME_MS = 25;
    private AddMinutes fiveMinutes;
    private AddMinutes sixtyMinutes;
    private DateTimeFrame dateTimeFrame;
    private long msChange;
    private Parking parking;

    public ParkingTimeChanger(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
        bindViews();
        requestCallback();
    }

    private void requestCallback() {
        fiveMinutes.requestCallback(this);
        sixtyMinutes.requestCallback(this);
    }

    private void inflateLayout(Context context) {
        LayoutInflater.from(context).inflate(R.layout.parking_time_changer, this, true);
    }

    private void bindViews() {
        fiveMinutes = (AddMinutes) findViewById(R.id.parking_time_changer_add_five);
        sixtyMinutes = (AddMinutes) findViewById(R.id.parking_time_changer_add_sixty);
        dateTimeFrame = (DateTimeFrame) findViewById(R.id.parking_time_changer_date_time_frame);
    }

    @Override
    public void onTotalChanged(boolean silent) {
        // setParking passes silent as true, so only user taps vibrate.
        if (!silent) {
            ((Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(VIBRATION_TIME_MS);
        }

        msChange = fiveMinutes.getMsChange() + sixtyMinutes.getMsChange();
        // Each stepper may be negative while the sum is not: +60 and -5 minutes give 3300000 ms.
        // Only a negative sum resets both steppers, so later taps start from zero.
        if (msChange < 0) {
            msChange = 0;
            fiveMinutes.reset();
            sixtyMinutes.reset();
        }

        refreshEndTime();
    }

    public void setParking(Parking parking) {
        this.parking = parking;
        onTotalChanged(true);
    }

    public long getExtendMs() {
        return msChange;
    }

    public void refreshEndTime() {
        long endTime;
        if (parking != null) endTime = parking.endTime.getTime() + msChange;
        else endTime = System.currentTimeMillis() + msChange;
        dateTimeFrame.setValues(endTime, msChange);
    }
}
