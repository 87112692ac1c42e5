/*
 * Drives the dial pad tab of a registered start, with a HostLynx server that supplies a voicemail
 * number and an address book holding two contacts. press clicks or long-clicks a key, waits until
 * ShadowToneGenerator's list grows, and checks the type of the first new tone; type calls it once
 * for each digit. The test types numbers and checks the matched contact's name, the copy from the
 * field's long press, the flag and country name shown for a number no contact has, and the
 * voicemail call from a long press on 1.
 */
package com.oblezo.android.pico.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.TextView;

import com.oblezo.android.infra.VariantFlags;
import com.oblezo.android.infra.contacts.TestContactsProvider;
import com.oblezo.android.pico.CallingActivity;
import com.oblezo.android.pico.IdRes;
import com.oblezo.android.pico.StringIds;
import com.oblezo.android.pico.ViewIds;
import com.oblezo.android.pico.login.PicoStartTab;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToneGenerator;

import stubs.hostlynx.HostLynxServer;

/**
 * The dial pad tab of a remembered user's start, with contact lookup on: typed keys with their
 * tones, the long presses, the country flag and the address book's contact that matches the number.
 */
@RunWith(RobolectricTestRunner.class)
public class DialPadTest {

    private Activity dialpad;

    /** Presses the key, or holds it, and waits for its DTMF tone. */
    private void press(int key, int tone, boolean hold) throws InterruptedException {
        // The count is taken before the press, so the new tone is the one at index played even
        // when earlier tones stay in the list.
        int played = ShadowToneGenerator.getPlayedTones().size();
        View view = dialpad.findViewById(key);
        assertTrue(hold ? view.performLongClick() : view.performClick());
        assertTrue("a tone", Screens.await(() -> ShadowToneGenerator.getPlayedTones().size() > played));
        // Tone types here follow the key: digits 0 to 9 as themselves, star as 10 and hash as 11.
        assertEquals(tone, ShadowToneGenerator.getPlayedTones().get(played).type());
    }

    /** Types the digits, each key with its own tone. */
    private void type(String digits) throws InterruptedException {
        // The array is indexed by digit value, so digit - '0' gives both the key and its tone; for
        // example '6' gives dialpadSix and tone 6. Only '0' to '9' may be passed.
        int[] keys = {IdRes.dialpadZero, IdRes.dialpadOne, IdRes.dialpadTwo, IdRes.dialpadThree, IdRes.dialpadFour,
                IdRes.dialpadFive, IdRes.dialpadSix, IdRes.dialpadSeven, IdRes.dialpadEight, IdRes.dialpadNine};
        for (char digit : digits.toCharArray()) {
            press(keys[digit - '0'], digit - '0', false);
        }
    }

    private String text(int view) {
        return ((TextView) dialpad.findViewById(view)).getText().toString();
    }

    @Test
    public void keysTonesLongPressesFlagAndContactMatch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestContactsProvider book = TestContactsProvider.install();
        book.addData(book.addContact("Anna Berg", "a"), Phone.CONTENT_ITEM_TYPE, "+31205550101", Phone.TYPE_MOBILE);
        book.addData(book.addContact("Bob Stone", "a"), Phone.CONTENT_ITEM_TYPE, "0612345678", Phone.TYPE_MOBILE);
        HostLynxServer server = new HostLynxServer(8580, "127.0.0.1:5160");
        server.addCustomer("dave", "dave-pw", "dave-secret");
        server.setAttribute("com.upc.voicemail.number", "+31205550199");
        server.start();
        try {
            // The start returned by startRegistered is cast to PicoStartTab to reach its tabHost.
            PicoStartTab start = (PicoStartTab) Screens.startRegistered(app);
            // The flags are installed before the dial pad opens, so the pad starts with contact
            // lookup on.
            VariantFlags.install(app, id -> id == StringIds.feature_contact_lookup);
            // This opens the DialPad tab's content intent, as the tab host would.
            dialpad = Screens.open(shadowOf(shadowOf(start.tabHost).getSpecByTag("DialPad")).getContentAsIntent());

            type("0612");
            // Bob's stored number 0612345678 begins with the typed 0612, so he is the match.
            assertTrue("Bob matches", Screens.await(() -> text(ViewIds.contact_match_name).equals("Bob Stone")));
            press(IdRes.dialpadStar, 10, false);
            press(IdRes.dialpadHash, 11, false);
            assertEquals("0612*#", text(IdRes.dialpadNumberInput));

            // a long press on the field offers copy and paste; the first copies the number
            dialpad.findViewById(IdRes.dialpadNumberInput).performLongClick();
            // Item 0 of the field's long-press dialog is the copy.
            shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
            ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
            assertEquals("0612*#", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

            // cleared, then + from a long press on 0, and a Dutch number that no contact has: its flag shows
            dialpad.findViewById(IdRes.dialpadBackspaceButton).performClick();
            press(IdRes.dialpadZero, 0, true);
            type("31205550188");
            assertEquals("+31205550188", text(IdRes.dialpadNumberInput));
            assertTrue("no contact matches", Screens.await(() -> !dialpad.findViewById(ViewIds.contact_match_layout).isShown()));
            View flag = dialpad.findViewById(ViewIds.country_flag);
            assertTrue("the flag shows", flag.isShown());
            // This compares the top-left pixel of the flag's bitmap with a fixed colour value.
            assertEquals(0xFFFF6600, ((BitmapDrawable) flag.getBackground()).getBitmap().getPixel(0, 0));
            assertEquals("nl", text(ViewIds.country_name));

            dialpad.findViewById(IdRes.dialpadBackspaceButton).performClick();
            press(IdRes.dialpadZero, 0, true);
            type("31205550101");
            // The number typed now equals Anna's stored +31205550101 exactly, so she is the match.
            assertTrue("Anna matches", Screens.await(() -> text(ViewIds.contact_match_name).equals("Anna Berg")));

            // a long press on 1 calls the voice mail number that the login gave
            assertTrue(dialpad.findViewById(IdRes.dialpadOne).performLongClick());
            Intent call = shadowOf(dialpad).getNextStartedActivity();
            assertEquals(CallingActivity.class.getName(), call.getComponent().getClassName());
            // The number called is the voicemail attribute that the server was given before start.
            assertEquals("+31205550199", call.getStringExtra("phone_number"));
        } finally {
            // The server is stopped in finally, so its port is freed even when an assertion fails.
            server.stop();
        }
    }
}
