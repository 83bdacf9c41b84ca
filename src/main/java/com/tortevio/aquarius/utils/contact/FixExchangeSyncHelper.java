/*
 * Repairs postal-address rows in the contacts provider whose type (DATA2) and label (DATA3) are
 * both unset, but only for raw contacts that have data rows in the Exchange account type. It
 * gathers raw contact ids of broken postal rows, gathers ids of Exchange rows, intersects the two
 * sets, then writes TYPE_OTHER into DATA2 of the matching rows, one update per raw contact. The
 * work can run on an AsyncTask or be called directly, and any Throwable is logged rather than
 * thrown. Timings and the id sets are logged at verbose level.
 */
package com.tortevio.aquarius.utils.contact;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Data;

import com.tortevio.aquarius.utils.log.LogBase;

import java.util.HashSet;
import java.util.Set;

public class FixExchangeSyncHelper {
    /**
     * Single-column projection, so readFirstColumnAsContactId can read column 0 as the raw contact
     * id.
     */
    private static final String[] RAW_CONTACT_ID_ONLY = { Data.RAW_CONTACT_ID };

    private static final String KIND = Data.MIMETYPE + "=?";
    private final static String KIND_POSTAL = StructuredPostal.CONTENT_ITEM_TYPE;
    /**
     * StructuredPostal keeps its TYPE in DATA2 and its LABEL in DATA3, so a row matching this has
     * neither a type nor a custom label.
     */
    private static final String WHERE_MISSING_DATA_TYPE = Data.DATA2 + " IS NULL AND " + Data.DATA3 + " IS NULL";


    /**
     * Returns at once; the repair runs on a background thread and reports no result or callback to
     * the caller.
     */
    public static void startFixContactTask(final Context context, final LogBase log) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void[] params) {
                fixExchangeContacts(context, log);
                return null;
            }
        }.execute();
    }


    public static void fixExchangeContacts(final Context context, LogBase logBase) {

        // Catches Throwable, so provider errors, a failed parse or a null id set end up only in
        // the log.
        try {
            tryFixExchangeContacts(context, logBase);
        } catch (Throwable e) {
            logBase.e("Could not fix exchange contacts", e);
        }
    }

    private static void tryFixExchangeContacts(Context context, LogBase logBase) {

        long start = System.currentTimeMillis();

        Set<Long> missingTypes = queryContactsWithInvalidPostalType(context);

        long a = System.currentTimeMillis();
        logBase.v("fix a: " + (a - start));

        // Returning here skips the Exchange query and the update when no postal row is broken.
        if (missingTypes.isEmpty()) {
            logBase.v("fix nothing to fix");
            return;
        }

        Set<Long> exchangeContacts = queryContactsInExchangeAccount(context);
        long b = System.currentTimeMillis();

        // Keeps only raw contacts that are both broken and Exchange-backed, e.g. {4, 7} against
        // {7, 9} gives {7}.
        Set<Long> toFix = intersect(missingTypes, exchangeContacts);

        long c = System.currentTimeMillis();

        int updated = updatePostalType(context, toFix);

        long d = System.currentTimeMillis();

        logBase.v("fix: missing type: " + missingTypes.size() + ":" + missingTypes.toString());
        logBase.v("fix: exchange contacts: " + exchangeContacts.size() + ": " + exchangeContacts.toString());
        logBase.v("fix: to fix: " + toFix.size() + ": " + toFix.toString());
        logBase.v("fix: updated: " + updated);
        logBase.v("fix b: " + (b - a));
        logBase.v("fix c: " + (c - b));
        logBase.v("fix d: " + (d - c));
        logBase.v("fix all: " + (d - start));
    }

    private static int updatePostalType(Context context, Set<Long> set) {
        ContentValues values = new ContentValues();
        values.put(Data.DATA2, StructuredPostal.TYPE_OTHER);

        int count = 0;

        for (Long rawContactId : set) {
            // The selection repeats the missing-type condition, so postal rows that already have a
            // type are left alone; a raw contact with two broken addresses updates two rows but
            // adds only 1 to count.
            int updated = context.getContentResolver().update(Data.CONTENT_URI, values, Data.RAW_CONTACT_ID + "=? AND " + KIND + " AND " + WHERE_MISSING_DATA_TYPE, new String[] { rawContactId.toString(), KIND_POSTAL });
            if (updated > 0)
                count++;
        }

        return count;
    }

    /**
     * @return raw contact ids of all postal addresses that have neither data2 nor data3 set
     */
    private static Set<Long> queryContactsWithInvalidPostalType(Context context) {
        Cursor c = context.getContentResolver().query(Data.CONTENT_URI, RAW_CONTACT_ID_ONLY, KIND + " AND " + WHERE_MISSING_DATA_TYPE, new String[] { KIND_POSTAL }, null);
        return readIdsAndCloseCursor(c);
    }

    /**
     * @return raw contact ids of all data rows in exchange accounts
     */
    private static Set<Long> queryContactsInExchangeAccount(Context context) {
        // Filters data rows by the account type of their raw contact; the set collapses the many
        // rows per contact to one id each.
        Cursor c = context.getContentResolver().query(Data.CONTENT_URI, RAW_CONTACT_ID_ONLY, ContactsContract.RawContacts.ACCOUNT_TYPE + "='com.android.exchange'", null, null);
        return readIdsAndCloseCursor(c);
    }

    private static Set<Long> readIdsAndCloseCursor(Cursor c) {
        // Stays null when the query returned no cursor.
        Set<Long> contactIds = null;
        if (c != null)
            try {
                contactIds = readFirstColumnAsContactId(c);
            } finally {
                c.close();
            }
        return contactIds;
    }

    private static Set<Long> readFirstColumnAsContactId(Cursor c) {
        Set<Long> result = new HashSet<Long>();
        while (c.moveToNext()) {
            String s = c.getString(0);
            // Ids arrive as strings and are parsed; duplicates from several rows of one contact
            // collapse in the set.
            result.add(Long.parseLong(s));
        }
        return result;
    }

    private static Set<Long> intersect(final Set<Long> set1, final Set<Long> set2) {
        Set<Long> result = new HashSet<Long>();
        // Cost follows the size of set1, with set2 used only for lookups.
        for (Long l : set1)
            if (set2.contains(l))
                result.add(l);
        return result;
    }
}
