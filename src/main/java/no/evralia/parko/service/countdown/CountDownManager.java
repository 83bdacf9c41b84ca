/*
 * Process-wide singleton for starting and stopping CountDownService and for reading the current
 * parking's timer value. It keeps the Context passed on its first getInstance call and ignores the
 * Context on later calls.
 */
package no.evralia.parko.service.countdown;

import android.content.Context;
import android.content.Intent;

import no.evralia.parko.domain.Parking;
import no.evralia.parko.storage.Settings;

public class CountDownManager {
    private static CountDownManager INSTANCE = null;
    private Context context;

    public static CountDownManager getInstance(Context context) {
        if (INSTANCE == null) INSTANCE = new CountDownManager(context);
        return INSTANCE;
    }

    private CountDownManager(Context context) {
        this.context = context;
    }

    public void startService() {
        context.startService(new Intent(context, CountDownService.class));
    }

    public void stopService() {
        context.stopService(new Intent(context, CountDownService.class));
    }

    /**
     * Eternal parkings return elapsed time whether or not they are active; active timed parkings
     * return time left; everything else returns 0. Example: endTime 10:30 at 10:20 returns 600,000
     * ms.
     */
    public long getTimeRemaining() {
        Parking parking = Settings.getInstance(context).getCurrentParking();
        if (parking != null) {
            if (parking.isEternal()) {
                return System.currentTimeMillis() - parking.startTime.getTime();
            } else if (parking.isActive()) {
                return parking.endTime.getTime() - System.currentTimeMillis();
            }
        }
        return 0;
    }
}
