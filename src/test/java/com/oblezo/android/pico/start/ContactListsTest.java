/*
 * Tests the contact list and recent calls screens under Robolectric, using a test contacts
 * provider and the call log manager. The contact tests seed the book through bobAndCarol, sync it
 * into the app and open the list. They then select menu items directly, either as context items,
 * through the window's menu dispatch, or as options menu clicks. Because the list reloads after a
 * change rather than at once, they poll names(list) until the rows match. The recent calls test
 * adds three log records, filters them through the dialog and clears under that filter, and it
 * checks the adapter without waiting.
 */
package com.oblezo.android.pico.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.ContextMenu;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.oblezo.android.infra.AppContext;
import com.oblezo.android.infra.contacts.TestContactsProvider;
import com.oblezo.android.pico.ContactListActivity;
import com.oblezo.android.pico.RecentCallsActivity;
import com.oblezo.android.pico.ViewIds;
import com.oblezo.android.pico.contacts.CallLogManager;
import com.oblezo.android.pico.contacts.CallLogRecord;
import com.oblezo.android.pico.contacts.ContactInfo;
import com.oblezo.android.pico.contacts.ContactSyncer;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The contact list and the recent calls, opened as the tab host opens them: favourites from the list's menu, and the
 * recent calls' filter dialog with the calls' dates, and their clear under that filter.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactListsTest {

    /**
     * Reads each row's ContactInfo name. A missing adapter gives an empty list instead of an
     * exception, so a wait that starts before the list is filled simply keeps polling.
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            names.add(((ContactInfo) adapter.getItem(i)).name);
        }
        return names;
    }

    /** The numbers of the recent calls that the list shows, in its order. */
    static List<String> numbers(ListView list) {
        // Unlike names, this expects the adapter to be set already; the recent calls test calls it
        // only after the screen has shown rows.
        List<String> numbers = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            numbers.add(((CallLogRecord) list.getAdapter().getItem(i)).phoneNumber);
        }
        return numbers;
    }

    @Test
    public void aContactFavouredFromTheListsMenuShowsInTheFavouritesAndLeavesThemAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestContactsProvider book = bobAndCarol();
        long ann = book.addContact("Ann Lee", "device");
        book.addData(ann, Phone.CONTENT_ITEM_TYPE, "+15550001", Phone.TYPE_MOBILE);
        book.addData(ann, Phone.CONTENT_ITEM_TYPE, "+15550011", Phone.TYPE_WORK);
        // The sync runs after all three contacts are added, so the list has three rows to wait
        // for.
        new ContactSyncer().startSync();

        Activity screen = Screens.open(new Intent(app, ContactListActivity.class));
        ListView list = screen.findViewById(ViewIds.contact_list);
        assertTrue(Screens.await(() -> names(list).size() == 3));
        // The menu item is subclassed because the screen reads the row position from an
        // AdapterContextMenuInfo. That position is worked out from the current names on every
        // call, so it still finds Bob after the list reloads in a different state.
        RoboMenuItem favourite = new RoboMenuItem(1041) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, names(list).indexOf("Bob Stone"), 0);
            }
        };
        screen.onContextItemSelected(favourite);
        // the list reloads on the change (the row shows the star) before the menu switches to the favourites
        assertTrue(Screens.await(() -> ((ContactInfo) list.getAdapter().getItem(names(list).indexOf("Bob Stone"))).favorite));
        // Item 1044 shows the favourites: Bob, just favoured, and Carol, starred in the book.
        shadowOf(screen).clickMenuItem(1044);
        assertTrue(Screens.await(() -> names(list).equals(List.of("Bob Stone", "Carol King"))));
        // Selecting the same item again takes Bob out of the favourites, so it toggles, and only
        // Carol is left.
        screen.onContextItemSelected(favourite);
        assertTrue(Screens.await(() -> names(list).equals(List.of("Carol King"))));
    }

    /** Bob, and Carol starred, in the address book, which is returned before the contacts are synced. */
    private static TestContactsProvider bobAndCarol() {
        AppContext.init(RuntimeEnvironment.getApplication(), false);
        TestContactsProvider book = TestContactsProvider.install();
        book.addData(book.addContact("Bob Stone", "device"), Phone.CONTENT_ITEM_TYPE, "+15550002", Phone.TYPE_HOME);
        long carol = book.addContact("Carol King", "device");
        book.addData(carol, Phone.CONTENT_ITEM_TYPE, "+15550003", Phone.TYPE_WORK);
        ContentValues starred = new ContentValues();
        starred.put("starred", 1);
        // The star is set on the Contacts row by its _id. It must be in the book before startSync
        // runs, since the FAVORITE list later shows Carol from it.
        book.update(ContactsContract.Contacts.CONTENT_URI, starred, "_id = ?", new String[] {String.valueOf(carol)});
        return book;
    }

    @Test
    public void theFavouriteItemOfARowsLongPressMenuReachesTheScreenThroughItsWindow() throws Exception {
        bobAndCarol();
        new ContactSyncer().startSync();
        Activity screen = Screens.open(new Intent(RuntimeEnvironment.getApplication(), ContactListActivity.class)
                .putExtra("screenType", "NATIVE"));
        ListView list = screen.findViewById(ViewIds.contact_list);
        assertTrue(Screens.await(() -> names(list).size() == 2));
        // the window hands a context menu's item to the activity as it hands an options menu's, by feature
        screen.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, new RoboMenuItem(1041) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, names(list).indexOf("Bob Stone"), 0);
            }
        });
        assertTrue(Screens.await(() -> ((ContactInfo) list.getAdapter().getItem(names(list).indexOf("Bob Stone"))).favorite));
    }

    @Test
    public void aNewIntentShowsTheListOfItsScreenType() throws Exception {
        bobAndCarol();
        new ContactSyncer().startSync();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ContactListActivity.class).putExtra("screenType", "NATIVE");
        // A controller is built here instead of using Screens.open because newIntent needs one.
        ActivityController<ContactListActivity> screen = Robolectric.buildActivity(ContactListActivity.class, open).setup();
        ListView list = screen.get().findViewById(ViewIds.contact_list);
        assertTrue(Screens.await(() -> names(list).size() == 2));
        // The new intent copies the first one and changes only screenType, so the same screen must
        // switch to the favourites, which hold only the starred Carol.
        screen.newIntent(new Intent(open).putExtra("screenType", "FAVORITE"));
        assertTrue(Screens.await(() -> names(list).equals(List.of("Carol King"))));
    }

    @Test
    public void theFilterDialogsIncomingItemListsTheIncomingCallsWithTheirDatesAndClearRemovesThem() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.init(app, false);
        // GregorianCalendar counts months from zero, so index 2 is the third month; that is why
        // the date checked below shows 03 as its month.
        long start = new GregorianCalendar(2026, 2, 17, 10, 30).getTimeInMillis();
        // Ann's record is the only one with the integer 1; it is the one the incoming filter keeps
        // below.
        CallLogManager.getInstance().add(new CallLogRecord("+15550001", start, start + 60000, 1, "Ann Lee"));
        CallLogManager.getInstance().add(new CallLogRecord("+15550002", start + 120000, start + 120000, 3, "Bob Stone"));
        CallLogManager.getInstance().add(new CallLogRecord("+15550003", start + 180000, start + 240000, 2, "Carol King"));

        Activity screen = Screens.open(new Intent(app, RecentCallsActivity.class));
        ListView list = screen.findViewById(ViewIds.recentCallsList);
        // No wait is needed here: the adapter already holds all three records once the screen is
        // open.
        assertEquals(3, list.getAdapter().getCount());
        shadowOf(screen).clickMenuItem(1055);
        // The incoming filter is the dialog's item at index 1, and clicking it applies the filter
        // before the next line runs.
        assertEquals("Filter incoming", ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getItem(1));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("+15550001", ((CallLogRecord) list.getAdapter().getItem(0)).phoneNumber);
        TextView date = list.getAdapter().getView(0, null, list).findViewById(ViewIds.callDate);
        // The check uses startsWith because the date text may carry more after the day, month and
        // year.
        assertTrue(date.getText().toString(), date.getText().toString().startsWith("17/03/2026"));

        // clear under this filter removes the incoming calls; the others show again
        shadowOf(screen).clickMenuItem(1050);
        // Carol's record, added last and with the later time, comes before Bob's.
        assertEquals(List.of("+15550003", "+15550002"), numbers(list));
    }
}
