/*
 * Tests the address-book fragment and the contact detail screen against a fake contacts provider
 * registered under the contacts authority. setUp registers PhoneBook and fills it through
 * addContact with four contacts, three with numbers and one without, all written to the same
 * provider the screens query. The test opens the fragment inside ContainerActivity and checks the
 * sorted rows, their initial headers and the footer. It then narrows the list through the search
 * box, clicks a row, and builds DetailActivity from the started intent to read that contact's
 * numbers.
 */
package com.brilera.isp.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brilera.isp.R;
import com.brilera.isp.ui.activity.ContainerActivity;
import com.brilera.isp.ui.activity.DetailActivity;
import com.brilera.isp.ui.activity.my.ScreenTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The phone's address book screens of the older family: the list by initial, search, and a contact's numbers. */
@RunWith(RobolectricTestRunner.class)
public class LocalContactTest {

    /**
     * Stands in for the device's contacts provider (authority com.android.contacts), which Robolectric does
     * not run: the contacts and their phone numbers in a database of its own, queried as asked.
     */
    public static class PhoneBook extends ContentProvider {
        /**
         * An in-memory database, made afresh by onCreate each time the provider is set up, so
         * contacts never carry over between tests.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            // Column names match the ContactsContract constants that addContact writes and the
            // screens read; a query naming any other column fails in SQLite.
            db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, sort_key TEXT,"
                    + " has_phone_number INTEGER)");
            db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY, contact_id INTEGER, data1 TEXT)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                String sortOrder) {
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            if ("data".equals(uri.getPathSegments().get(0))) {
                qb.setTables("phones");
            } else {
                qb.setTables("contacts");
                // A contact URI with an id after it, such as contacts/2 with segments [contacts,
                // 2], limits the query to that row; parseLong throws on a last segment that is not
                // a number.
                if (uri.getPathSegments().size() > 1) {
                    qb.appendWhere("_id=" + Long.parseLong(uri.getLastPathSegment()));
                }
            }
            // Projection, selection, arguments and sort order pass through unchanged, so the
            // screen's own filter and ordering run in SQLite.
            return qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Uses the same table choice as query, and the returned URI ends in the new row id,
            // which addContact parses back; a failed insert gives -1 there.
            long id = db.insert("data".equals(uri.getPathSegments().get(0)) ? "phones" : "contacts", null, values);
            return Uri.withAppendedPath(uri, String.valueOf(id));
        }

        /**
         * Updates and deletes change nothing and report zero rows.
         */
        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    private PhoneBook book;

    /**
     * Inserts the contact with has_phone_number set to 1 only when at least one number is given,
     * then one phones row per number linked by the new contact id; returns that id.
     */
    private long addContact(String name, String sortKey, String... numbers) {
        ContentValues c = new ContentValues();
        c.put(ContactsContract.Contacts.DISPLAY_NAME, name);
        c.put(ContactsContract.Contacts.SORT_KEY_PRIMARY, sortKey);
        c.put(ContactsContract.Contacts.HAS_PHONE_NUMBER, numbers.length > 0 ? 1 : 0);
        long id = Long.parseLong(book.insert(ContactsContract.Contacts.CONTENT_URI, c).getLastPathSegment());
        for (String n : numbers) {
            ContentValues p = new ContentValues();
            p.put(ContactsContract.CommonDataKinds.Phone.CONTACT_ID, id);
            p.put(ContactsContract.CommonDataKinds.Phone.NUMBER, n);
            book.insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, p);
        }
        return id;
    }

    @Before
    public void setUp() {
        // setupContentProvider creates the provider, runs onCreate and registers it for the
        // contacts authority, so the screens' resolver queries land in PhoneBook.
        book = Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        addContact("Li Lei", "LI LEI", "13900000001", "010-88886666");
        addContact("Liu Fang", "LIU FANG", "13900000002");
        addContact("Han Meimei", "HAN MEIMEI", "13900000003");
        // A contact without a phone, which the list is expected to leave out.
        addContact("No Phone", "NO PHONE");
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void addressBookListsByInitialSearchesAndShowsNumbers() throws Exception {
        FragmentActivity screen = Robolectric.buildActivity(ContainerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ContainerActivity.class)
                        .putExtra("fragmentname", LocalContactFragment.class.getName())).setup().get();
        // Lets the fragment finish loading the contacts before the list is read.
        ScreenTestSupport.idle();
        ListView list = (ListView) screen.findViewById(android.R.id.list);
        // three contacts with numbers, sorted; each initial heads its first row; the footer counts them
        assertEquals(3, list.getAdapter().getCount() - list.getFooterViewsCount());
        View first = list.getAdapter().getView(0, null, list);
        View second = list.getAdapter().getView(1, null, list);
        View third = list.getAdapter().getView(2, null, list);
        assertEquals("Han Meimei", text(first, R.id.from));
        assertEquals("H", text(first, R.id.header_text));
        assertEquals("Li Lei", text(second, R.id.from));
        assertEquals("L", text(second, R.id.header_text));
        // Liu Fang shares the initial L with Li Lei in the row above, so its header is hidden.
        assertEquals(View.GONE, third.findViewById(R.id.header).getVisibility());
        // Position 3 is past the three contact rows and is the footer view.
        assertEquals(View.VISIBLE, ((View) list.getAdapter().getView(3, null, list)).getVisibility());

        ((TextView) screen.findViewById(R.id.search_box)).setText("li");
        // The search "li" matches Li Lei and Liu Fang but not Han Meimei, which leaves two rows.
        ScreenTestSupport.idle();
        assertEquals(2, list.getAdapter().getCount() - list.getFooterViewsCount());

        View li = list.getAdapter().getView(0, null, list);
        assertEquals("Li Lei", text(li, R.id.from));
        // Clicks the first filtered row, passing the adapter's own item id for it.
        list.performItemClick(li, 0, list.getAdapter().getItemId(0));
        Intent info = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), info.getComponent().getClassName());
        FragmentActivity card = Robolectric.buildActivity(DetailActivity.class, info).setup().get();
        ScreenTestSupport.idle();
        assertEquals("Li Lei", ((TextView) card.findViewById(R.id.name)).getText().toString());
        LinearLayout numbers = (LinearLayout) card.findViewById(R.id.numberscontent);
        // The two numbers sit at children 0 and 2 in the order they were added; the child between
        // them is not read.
        assertEquals("13900000001", text(numbers.getChildAt(0), R.id.number));
        assertEquals("010-88886666", text(numbers.getChildAt(2), R.id.number));
    }
}
