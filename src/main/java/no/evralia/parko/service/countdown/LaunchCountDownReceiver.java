/*
 * Starts CountDownService for any broadcast it receives, without checking the action; if the
 * service is already running, startService does not create it again.
 */
package no.evralia.parko.service.countdown;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class LaunchCountDownReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(startCountDownServiceIntent(context));
    }

    private Intent startCountDownServiceIntent(Context context) {
        return new Intent(context, CountDownService.class);
    }
}
