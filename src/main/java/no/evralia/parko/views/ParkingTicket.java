/*
 * A ticket card showing the state of the current parking: a status header, an expiration line with
 * an icon, a countdown, and a panel with stop and extend buttons. setLayoutForCurrentState picks
 * the header from the Parking passed in. The expiration line and button visibility are read from
 * the current parking in Settings instead, so both are expected to describe the same parking. The
 * countdown is updated separately through updateCountDown. Button taps are forwarded to the
 * ParkingTicketCallback registered with registerForButtonCallbacks.
 */
package no.evralia.parko.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import no.evralia.parko.R;
import no.evralia.parko.domain.Parking;
import no.evralia.parko.storage.Settings;
import no.evralia.parko.utils.DateTimeFormatter;

public class ParkingTicket extends LinearLayout {

    private LinearLayout root;
    private TextView statusText;
    private TextView expiration;
    private ParkingCountDown countDown;
    private LinearLayout expandablePanel;
    private Button stopButton;
    private Button extendButton;
    private View buttonMargin;
    private Context context;
    private ParkingTicketCallback callback;

    public ParkingTicket(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflateLayout();
        bindViews();
        // Starts with the expired header until setLayoutForCurrentState is called. The expiration
        // line and buttons keep their layout defaults until then.
        setExpiredLayout();
        setButtonClickListeners();
    }

    private void inflateLayout() {
        LayoutInflater.from(context).inflate(R.layout.parking_ticket, this, true);
    }

    private void bindViews() {
        root = (LinearLayout) findViewById(R.id.parking_ticket_root);
        statusText = (TextView) findViewById(R.id.parking_ticket_status_text);
        countDown = (ParkingCountDown) findViewById(R.id.parking_ticket_countdown);
        expiration = (TextView) findViewById(R.id.parking_ticket_expired_text);
        expandablePanel = (LinearLayout) findViewById(R.id.parking_ticket_expandable_container);
        stopButton = (Button) findViewById(R.id.parking_ticket_button_stop);
        extendButton = (Button) findViewById(R.id.parking_ticket_button_extend);
        buttonMargin = findViewById(R.id.parking_ticket_button_margin);
    }

    /**
     * True when either button is showing. This decides whether the expandable panel is shown.
     */
    private boolean anyButtonVisible() {
        return extendButton.getVisibility() == VISIBLE || stopButton.getVisibility() == VISIBLE;
    }

    private void setButtonClickListeners() {
        stopButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks made before a callback is registered are ignored.
                if (callback != null) callback.onStopButtonClicked();
            }
        });

        extendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) callback.onExtendButtonClicked();
            }
        });
    }

    public void setLayoutForCurrentState(Parking currentParking) {
        // The checks run in order: active first, then ended, and anything else gets the expired
        // header.
        if (currentParking.isActive()) {
            setActiveLayout(currentParking.zoneId);
        } else if (currentParking.hasEnded()) {
            setEndedLayout();
        } else {
            setExpiredLayout();
        }
        // Expiration text must be set before the button pass, which may set it again when the
        // panel's visibility flips.
        setExpirationText();
        updateButtonVisibility();
    }

    private void setActiveLayout(String zoneId) {
        // The zone id fills the placeholder of the string resource, and the result is parsed as
        // HTML so markup in the resource is rendered.
        statusText.setText(Html.fromHtml(context.getString(getActiveZoneStringResource(), zoneId)));
        statusText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_stopwatch_black), null, null, null);
    }

    private int getActiveZoneStringResource() {
        return R.string.parking_ticket_header_active_zone;
    }

    private void setEndedLayout() {
        statusText.setText(Html.fromHtml(context.getString(R.string.parking_ticket_header_ended)));
        statusText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_stopwatch_black_expired), null, null, null);
    }

    private void setExpiredLayout() {
        statusText.setText(Html.fromHtml(context.getString(R.string.parking_ticket_header_expired)));
        statusText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_stopwatch_black_expired), null, null, null);
    }

    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
        // Clicks on the ticket are attached to the inner root view, which covers the inflated
        // content.
        root.setOnClickListener(onClickListener);
    }

    public void updateCountDown(long timeRemainingMs) {
        // Negative remaining time, as after the end has passed, is clamped so the countdown shows
        // zero instead of negative parts.
        long limitedToZeroMsRemaining = timeRemainingMs < 0 ? 0 : timeRemainingMs;
        countDown.setCountDown(DateTimeFormatter.formatCountDownArray(limitedToZeroMsRemaining));
    }

    private void setExpirationText() {
        Drawable expirationIcon = null;
        // Reads the parking from Settings rather than taking a parameter. If the parking matches
        // none of the three states, the text stays as before and the icon is cleared.
        Parking parking = Settings.getInstance(context).getCurrentParking();
        if (parking.hasEnded()) {
            setExpirationText(context.getString(R.string.parking_ticket_ended_text));
            expirationIcon = getResources().getDrawable(R.drawable.ic_ticket_expiration_clock);
        } else if (parking.isActive()) {
            // An eternal parking has no end, so the line shows its start time with the infinity
            // icon instead.
            if (parking.isEternal()) {
                String time = DateTimeFormatter.formatTime(parking.startTime.getTime()).toString();

                // The date is appended on a new line only when the time is not today, so same-day
                // times show just the clock time.
                if (!DateTimeFormatter.isToday(parking.startTime.getTime())) {
                    time = time + ",\n" + DateTimeFormatter.formatDate(parking.startTime.getTime());
                }

                String text = context.getString(R.string.parking_ticket_valid_from_today, time);
                setExpirationText(text);
                expirationIcon = getResources().getDrawable(R.drawable.ic_infinity);
            } else {
                String time = DateTimeFormatter.formatTime(parking.endTime.getTime()).toString();

                if (!DateTimeFormatter.isToday(parking.endTime.getTime())) {
                    time = time + ",\n" + DateTimeFormatter.formatDate(parking.endTime.getTime());
                }

                String text = context.getString(R.string.parking_ticket_valid_until_today, time);
                setExpirationText(text);
                expirationIcon = getResources().getDrawable(R.drawable.ic_ticket_expiration_clock);
            }
        } else if (parking.hasExpired()) {
            // Only the expired case shifts the end time by the stored client-server difference
            // before formatting; the other branches format the raw times.
            long endTimeAdjustedForServerTime = adjustToServerTime(context, parking.endTime.getTime());
            String time = DateTimeFormatter.formatTime(endTimeAdjustedForServerTime).toString();
            if (!DateTimeFormatter.isToday(endTimeAdjustedForServerTime)) {
                time = time + ",\n" + DateTimeFormatter.formatDate(endTimeAdjustedForServerTime);
            }
            String text = context.getString(R.string.parking_ticket_ended_at_today, time);
            setExpirationText(text);
            expirationIcon = getResources().getDrawable(R.drawable.ic_ticket_expiration_clock);
        }
        expiration.setCompoundDrawablesWithIntrinsicBounds(expirationIcon, null, null, null);
    }

    private long adjustToServerTime(Context context, long timeOnClient) {
        final long diffMs = Settings.getInstance(context).getClientServerDiffMs();
        // A positive difference moves the time later: an end of 1000 ms with a difference of 250
        // ms gives 1250 ms.
        return timeOnClient + diffMs;
    }

    private void setExpirationText(String text) {
        expiration.setText(Html.fromHtml(text));
        // The line is made visible on first use and stays visible afterwards, because nothing here
        // hides it again.
        if (expiration.getVisibility() != VISIBLE) expiration.setVisibility(VISIBLE);
    }

    public void registerForButtonCallbacks(ParkingTicketCallback callback) {
        this.callback = callback;
    }

    private void updateButtonVisibility() {
        Parking currentParking = Settings.getInstance(context).getCurrentParking();
        boolean showStopButton = showOrHideStopButton(currentParking);
        boolean showExtendButton = showOrHideExtendButton(currentParking);

        // The spacer between the buttons is shown only when both buttons are visible.
        if (showStopButton && showExtendButton) {
            buttonMargin.setVisibility(VISIBLE);
        } else {
            buttonMargin.setVisibility(GONE);
        }
        updateExpandPanelVisibility();
    }

    private void updateExpandPanelVisibility() {
        // The panel is toggled only on an actual change, and each change rewrites the expiration
        // text.
        if (anyButtonVisible() && expandablePanel.getVisibility() != VISIBLE) {
            expandablePanel.setVisibility(VISIBLE);
            setExpirationText();
        } else if (!anyButtonVisible() && expandablePanel.getVisibility() == VISIBLE) {
            expandablePanel.setVisibility(GONE);
            setExpirationText();
        }
    }

    private boolean showOrHideStopButton(Parking currentParking) {
        // Stop shows only for a non-null active parking. Visibility is set here as a side effect,
        // and the flag is returned for the margin decision.
        boolean showStopButton = currentParking != null && currentParking.isActive();
        stopButton.setVisibility(showStopButton ? VISIBLE : GONE);
        return showStopButton;
    }

    private boolean showOrHideExtendButton(Parking currentParking) {
        // Extend shows for active and ended parkings but not for expired or eternal ones, which
        // have no end time to move. Stop shows only while active.
        boolean showExtendButton = currentParking != null && !currentParking.hasExpired() && !currentParking.isEternal();
        extendButton.setVisibility(showExtendButton ? VISIBLE : GONE);
        return showExtendButton;
    }
}
