/*
 * Robolectric tests of the shared library: string helpers, the regular-expression validator, the
 * password field that reveals its text, the draggable list adapter's ids and the contact type
 * fixer. Each test builds its inputs on the test application's context and checks the results by
 * assertion. The contact test registers the nested Contacts provider under the contacts authority,
 * fills its table through insert and runs the fixer. It then polls types through
 * TestSupport.waitFor, which idles the main looper between checks for up to 30 seconds, until the
 * rows read as expected.
 */
package com.tortevio.aquarius;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Data;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.tortevio.aquarius.utils.StringUtils;
import com.tortevio.aquarius.utils.contact.FixExchangeSyncHelper;
import com.tortevio.aquarius.utils.log.AquariusLog;
import com.tortevio.aquarius.utils.validation.InputValidatorRegexp;
import com.tortevio.aquarius.view.DraggableListAdapter;
import com.tortevio.aquarius.view.input.ShowPasswordEditText;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import no.evralia.parko.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class AquariusLibraryTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void stringUtils() throws Exception {
        // The string is encoded as UTF-8 and must come back unchanged, non-ASCII letters included.
        assertEquals("blåbær", StringUtils.convertStreamToString(new ByteArrayInputStream("blåbær".getBytes(StandardCharsets.UTF_8))));
        assertEquals("", StringUtils.convertStreamToString(null));
        // A string of one space counts as not empty here, while trimToNull turns whitespace-only
        // input such as " \t" into null.
        assertTrue(StringUtils.isEmpty("") && StringUtils.isEmpty(null) && StringUtils.notEmpty(" "));
        assertEquals("a b", StringUtils.trimToNull("  a b "));
        assertNull(StringUtils.trimToNull(" \t"));
        assertTrue(StringUtils.areEqual(null, null) && StringUtils.areEqual("a", "a"));
        assertTrue(StringUtils.notEqual("a", null) && StringUtils.notEqual(null, "a") && StringUtils.notEqual("a", "b"));
        // The Random is seeded, but only the length of 40 and the kind of character are checked.
        assertTrue(StringUtils.randomNumberString(new Random(1), 40).matches("[0-9]{40}"));
        assertTrue(StringUtils.randomString(new Random(1), 40).matches("[A-Z]{40}"));
        assertTrue(StringUtils.equalsOneOf("b", "a", null, "b"));
        assertFalse(StringUtils.equalsOneOf("c", "a", "b"));
        // A null candidate throws instead of being compared.
        assertThrows(IllegalArgumentException.class, () -> StringUtils.equalsOneOf(null, "a"));
    }

    @Test
    public void inputValidatorRegexp() {
        InputValidatorRegexp zip = new InputValidatorRegexp("[0-9]{4}");
        assertTrue(zip.isValid("0155"));
        // The pattern must match the whole value: "01555" has one digit too many, and both empty
        // and null fail.
        assertFalse(zip.isValid("01555") || zip.isValid("") || zip.isValid((String) null));
        EditText input = new EditText(context);
        // In "0155, ,1234" each comma-separated part passes, the blank one included, yet the whole
        // text is no postal code; "0155,12" fails because "12" has only two digits.
        input.setText("0155, ,1234");
        assertTrue(zip.commaSeparatedInputValid(input));
        assertFalse(zip.isValid(input));
        assertFalse(zip.commaSeparatedInputValid("0155,12"));
        assertFalse(zip.isValid((EditText) null) || zip.commaSeparatedInputValid((EditText) null));
        // An empty pattern accepts null.
        assertTrue(new InputValidatorRegexp("").isValid((String) null));
    }

    @Test
    public void showPasswordEditTextShowsPasswordWhileDrawableHeld() {
        ShowPasswordEditText password = new ShowPasswordEditText(context);
        password.setText("secret");
        password.setTransformationMethod(PasswordTransformationMethod.getInstance());
        ColorDrawable eye = new ColorDrawable(0xff000000);
        eye.setBounds(0, 0, 20, 20);
        password.setCompoundDrawables(null, null, eye, null);
        // The field is laid out 300 by 50 with the 20-pixel drawable at its right end, so x = 290
        // lands on the drawable and x = 10 on the text.
        password.setLayoutParams(new ViewGroup.LayoutParams(300, 50));
        password.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY));
        password.layout(0, 0, 300, 50);

        password.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 290, 25, 0));
        // Holding the drawable removes the mask, and the cursor sits after all 6 characters of
        // "secret".
        assertNull(password.getTransformationMethod());
        assertEquals(6, password.getSelectionStart());
        password.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 290, 25, 0));
        // Release brings the mask back, and a press off the drawable leaves it on.
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        password.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 25, 0));
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    @Test
    public void draggableListAdapterKeepsIdsWithItems() {
        List<String> items = new ArrayList<>(Arrays.asList("a", "b", "c"));
        DraggableListAdapter<String> adapter = new DraggableListAdapter<String>(context, android.R.layout.simple_list_item_1, items) {
        };
        adapter.remove("a");
        adapter.insert("a", 2);
        // Each id stays with its item: "a", "b" and "c" start as 0, 1 and 2, so after "a" moves to
        // the end the ids read 1, 2, 0; position 3, past the end, gives -1.
        assertEquals(Arrays.asList(1L, 2L, 0L), Arrays.asList(adapter.getItemId(0), adapter.getItemId(1), adapter.getItemId(2)));
        assertEquals(-1, adapter.getItemId(3));
        assertTrue(adapter.hasStableIds());
    }

    /** Postal rows of Exchange contacts with neither type nor label get TYPE_OTHER; nothing else changes. */
    @Test
    public void fixExchangeSyncHelperTypesUntypedExchangePostalRows() {
        // The fixer's queries and updates reach the in-memory table of the nested provider.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // Only this first row is an Exchange postal row with neither type nor label; the others
        // differ in mime type, account type or label.
        insert(1, StructuredPostal.CONTENT_ITEM_TYPE, null, "com.android.exchange");
        insert(1, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, null, "com.android.exchange");
        insert(2, StructuredPostal.CONTENT_ITEM_TYPE, null, "com.google");
        insert(3, StructuredPostal.CONTENT_ITEM_TYPE, "Cabin", "com.android.exchange");

        FixExchangeSyncHelper.startFixContactTask(context, new AquariusLog());

        // types lists DATA2 in insertion order, so only the first row may change to TYPE_OTHER and
        // the other three must stay null.
        TestSupport.waitFor("postal type fixed", () -> Arrays.asList(String.valueOf(StructuredPostal.TYPE_OTHER), null, null, null).equals(types()));
    }

    private void insert(long rawContactId, String mimeType, String label, String accountType) {
        ContentValues values = new ContentValues();
        values.put(Data.RAW_CONTACT_ID, rawContactId);
        values.put(Data.MIMETYPE, mimeType);
        // DATA3 is the label; DATA2, the type, is never set and stays null.
        values.put(Data.DATA3, label);
        values.put(ContactsContract.RawContacts.ACCOUNT_TYPE, accountType);
        context.getContentResolver().insert(Data.CONTENT_URI, values);
    }

    private List<String> types() {
        List<String> types = new ArrayList<>();
        // Closing the cursor after reading all rows frees it before the next poll.
        try (Cursor cursor = context.getContentResolver().query(Data.CONTENT_URI, new String[]{Data.DATA2}, null, null, null)) {
            while (cursor.moveToNext()) {
                types.add(cursor.getString(0));
            }
        }
        return types;
    }

    /** Plays the host's contacts provider: one data table, with the account type on each row. */
    public static class Contacts extends ContentProvider {
        private SQLiteDatabase database;

        @Override
        public boolean onCreate() {
            // A database created with a null path lives in memory only and disappears with the
            // provider.
            database = SQLiteDatabase.create(null);
            // The column names are those the test writes through the Data and RawContacts
            // constants, so inserted values land straight in their columns.
            database.execSQL("CREATE TABLE data (raw_contact_id INTEGER, mimetype TEXT, data2 TEXT, data3 TEXT, account_type TEXT)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The uri and the sort order asked for are ignored; rows always come back by rowid,
            // that is in insertion order.
            return database.query("data", projection, selection, selectionArgs, null, null, "rowid");
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The new row's id is appended to the given uri.
            return Uri.withAppendedPath(uri, String.valueOf(database.insert("data", null, values)));
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            // The fixer's selection goes to the table unchanged, and the count of changed rows is
            // returned.
            return database.update("data", values, selection, selectionArgs);
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            // Nothing is deleted; 0 rows are reported.
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }
}
