package no.evralia.parko.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the broadcasts it is registered for, such as changes of the system time or time zone,
 * and hands each on to onChange.
 */
public abstract class CheckParkingStatusReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        onChange();
    }

    protected abstract void onChange();
}
