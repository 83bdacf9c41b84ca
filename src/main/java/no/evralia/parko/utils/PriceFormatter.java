/*
 * Formats prices to two decimals, keeping one DecimalFormat per thread because DecimalFormat
 * instances are not thread-safe.
 */
package no.evralia.parko.utils;

import android.content.Context;

import java.text.DecimalFormat;

import no.evralia.parko.R;

public class PriceFormatter {
    private static ThreadLocal<DecimalFormat> LOCAL_FORMAT = new ThreadLocal<DecimalFormat>() {
        @Override
        protected DecimalFormat initialValue() {
            return new DecimalFormat("0.00");
        }
    };

    public static String formatForList(double price, Context context) {
        // The regex dot matches any character, so "12.00" and "12,00" both become "12".
        return LOCAL_FORMAT.get().format(price).replaceAll(".00$", "") + " " + context.getString(R.string.norwegian_kroner);
    }

    public static Object formatForSummary(double estimatedPrice) {
        return LOCAL_FORMAT.get().format(estimatedPrice);
    }
}
