package com.tortevio.aquarius.utils;

import android.app.PendingIntent;
import android.telephony.SmsManager;

/**
 * Sends a text message from this phone; the sent intent is fired with the outcome.
 */
public class PhoneUtils {

    public static void sendSms(String number, String text, PendingIntent sent) {
        SmsManager.getDefault().sendTextMessage(number, null, text, sent, null);
    }
}
