/*
 * Runs the chat screens against an XMPP server, with the app logged in as alice and a separate
 * Smack connection acting as bob. Menus are driven by calling the activity's options-panel
 * callbacks directly, and each following screen is taken from what the current one started,
 * through Screens. Bob's presences, messages and room invitations go into blocking queues and are
 * polled with timeouts, because they arrive on Smack's threads. The bob field is shared with the
 * @After hook, which closes that connection and the app's XmppService.
 */
package com.oblezo.android.pico.xmpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.oblezo.android.engine.xmpp.XmppService;
import com.oblezo.android.engine.xmpp.XmppServiceTest;
import com.oblezo.android.engine.xmpp.message.Message2;
import com.oblezo.android.engine.xmpp.model.Contact;
import com.oblezo.android.engine.xmpp.store.ContentStore;
import com.oblezo.android.infra.VariantFlags;
import com.oblezo.android.pico.BasePicoActivity;
import com.oblezo.android.pico.DrawingActivity;
import com.oblezo.android.pico.IdRes;
import com.oblezo.android.pico.ShareActivity;
import com.oblezo.android.pico.StringIds;
import com.oblezo.android.pico.ViewIds;
import com.oblezo.android.pico.contentsharing.CmmsClient;
import com.oblezo.android.pico.contentsharing.MediaUtilsTest;
import com.oblezo.android.pico.login.PicoStartTab;
import com.oblezo.android.pico.net.HostPort;
import com.oblezo.android.pico.start.Screens;

import java.io.File;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterEntry;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import stubs.content.ContentServer;

/**
 * The chat's screens that the chat tab, a conversation and other apps open: a contact added and a
 * group made from the chat tab, a drawing sent from a conversation (the app as alice on prosody,
 * bob a plain client), an image shared into the app.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatScreensTest {

    /**
     * Set only by tests that connect bob; null tells tearDown there is nothing to close.
     */
    private XMPPTCPConnection bob;

    @After
    public void tearDown() {
        // The app's service is disconnected only in this case, because in the shown tests the ones
        // that set bob are also the ones that log alice in.
        if (bob != null) {
            bob.disconnect();
            XmppService.getInstance().disconnect();
        }
    }

    /** Opens the screen that the item of the options menu with that text starts, as the menu key does. */
    private static Activity choose(Activity screen, String text) throws Exception {
        // The RoboMenu is filled through the same callback the framework uses for the options
        // panel, so it gets the titles the activity gives its items.
        Menu menu = new RoboMenu(screen);
        screen.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        // Titles are compared as whole strings; every item that matches is selected, and if none
        // matches nothing is selected.
        for (int i = 0; i < menu.size(); i++) {
            if (text.equals(menu.getItem(i).getTitle().toString())) {
                screen.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.getItem(i));
            }
        }
        // The selected item must have started an activity, which openNext returns.
        return Screens.openNext(screen);
    }

    /**
     * Fills the add-contact screen with the JID and the nickname Bob, then presses add; callers
     * use whether the returned screen is finishing to tell an accepted add from a refused one.
     */
    private static Activity addContact(Activity chats, String jid) throws Exception {
        Activity add = choose(chats, "Menu add contact");
        ((EditText) add.findViewById(ViewIds.xmpp_contact_input)).setText(jid);
        ((EditText) add.findViewById(ViewIds.xmpp_nickname_input)).setText("Bob");
        add.findViewById(ViewIds.add_contact_button).performClick();
        return add;
    }

    @Test
    public void theChatTabAddsAContactAndMakesAGroup() throws Exception {
        // the server keeps rosters between runs: alice's and bob's emptied before the app logs in as alice
        bob = XmppServiceTest.connect("bob");
        Roster bobRoster = Roster.getInstanceFor(bob);
        // Manual mode keeps bob's side from accepting alice's subscription by itself, so the
        // subscribe presence stays his to observe.
        bobRoster.setSubscriptionMode(Roster.SubscriptionMode.manual);
        XMPPTCPConnection aliceElsewhere = XmppServiceTest.connect("alice");
        for (Roster roster : Arrays.asList(bobRoster, Roster.getInstanceFor(aliceElsewhere))) {
            // reloadAndWait fetches the stored roster first, so getEntries lists every entry the
            // server kept.
            roster.reloadAndWait();
            for (RosterEntry entry : roster.getEntries()) {
                roster.removeEntry(entry);
            }
        }
        aliceElsewhere.disconnect();
        XmppService service = XmppServiceTest.loginAlice();
        service.getRoster().removeContact("bob@localhost"); // kept since an earlier test in this process
        BlockingQueue<Presence.Type> toBob = new LinkedBlockingQueue<Presence.Type>();
        // The PRESENCE filter lets only presences through, so every stanza here casts to Presence.
        bob.addAsyncStanzaListener(s -> toBob.add(((Presence) s).getType()), StanzaTypeFilter.PRESENCE);
        BlockingQueue<String> invitations = new LinkedBlockingQueue<String>();
        // Each invitation is recorded as the room's JID string, to compare with the room JID the
        // app derives.
        MultiUserChatManager.getInstanceFor(bob).addInvitationListener(
                (conn, room, inviter, reason, password, message, invitation) -> invitations.add(room.getRoom().toString()));

        Activity chats = Robolectric.buildActivity(XMPPRecentChatsActivity.class).setup().get();
        // A finishing screen means the add was accepted.
        assertTrue(addContact(chats, "bob@localhost").isFinishing());
        Presence.Type request = null;
        // Other presences may reach bob first, so up to 10 polls of 10 s each are made until a
        // subscribe arrives; a timeout leaves null and fails the check below.
        for (int i = 0; i < 10 && request != Presence.Type.subscribe; i++) {
            request = toBob.poll(10, TimeUnit.SECONDS);
        }
        assertEquals(Presence.Type.subscribe, request);
        assertTrue(Screens.await(() -> service.getRoster().getContact("bob@localhost") != null));
        // once more: bob is a contact already
        assertFalse(addContact(chats, "bob@localhost").isFinishing());
        // The duplicate add is refused only through a toast, so its text is what shows the
        // refusal.
        assertEquals("Contact already exists", ShadowToast.getTextOfLatestToast());

        Activity group = choose(chats, "Menu create room");
        // nanoTime makes the room name new on each run.
        String name = "Team " + System.nanoTime();
        ((EditText) group.findViewById(ViewIds.group_name_input)).setText(name);
        group.findViewById(ViewIds.ok_button).performClick();
        Activity members = Screens.openNext(group);
        ListView list = members.findViewById(ViewIds.contacts_list);
        // The member list fills in the background, so the adapter is polled until it exists and
        // has at least one row.
        assertTrue(Screens.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0));
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are Contact objects; only bob's row is clicked, through the view the adapter
            // builds for it, so he is the one member selected.
            if (((Contact) list.getAdapter().getItem(i)).jid.equals("bob@localhost")) {
                list.getAdapter().getView(i, null, list).performClick();
            }
        }
        members.findViewById(ViewIds.action_bar_action).performClick();
        // The action bar button must make the server invite bob; a timeout leaves null and fails
        // the comparison.
        String room = invitations.poll(10, TimeUnit.SECONDS);
        // The invited room must be the JID the service derives from the group name, and the
        // conversation started next must be opened for that same JID.
        assertEquals(service.getRoomJid(name), room);
        Intent conversation = Screens.next(members);
        assertEquals(XMPPConversationActivity.class.getName(), conversation.getComponent().getClassName());
        assertEquals(room, conversation.getStringExtra(BasePicoActivity.jidExtra));
    }

    /**
     * On a screen of twice the density, as a phone's: Picasso shrinks an image under 512x384 from the
     * media store's thumbnail, which Robolectric can't decode.
     */
    @Test
    @Config(qualifiers = "xhdpi")
    public void aDrawingFromAConversationReachesTheOtherSide() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        XmppService service = XmppServiceTest.loginAlice();
        bob = XmppServiceTest.connect("bob");
        BlockingQueue<String> toBob = new LinkedBlockingQueue<String>();
        // LinkedBlockingQueue refuses null, so a message without a body is recorded as the text
        // "null" instead of throwing.
        bob.addAsyncStanzaListener(s -> toBob.add(String.valueOf(((Message) s).getBody())), StanzaTypeFilter.MESSAGE);
        bob.sendStanza(bob.getStanzaFactory().buildMessageStanza().to(JidCreate.entityBareFrom("alice@localhost"))
                .ofType(Message.Type.chat).setBody("draw me something").build());
        // The conversation with bob is opened only after bob's first message has made him appear
        // in alice's roster.
        assertTrue(Screens.await(() -> service.getRoster().getContact("bob@localhost") != null));
        // Port 0 lets the content server take a free port; getPort supplies it to the client
        // configuration and to the expected link.
        ContentServer server = new ContentServer(0);
        server.start();
        try {
            // the content server as the login gives it, the media store, the variant's image sharing
            CmmsClient.getInstance().configure("pico",
                    Collections.singletonList(new HostPort("127.0.0.1", server.getPort())), "alice", "secret");
            // Registers the test media-store provider under MediaStore's authority, so the app's
            // image queries resolve to it.
            Robolectric.setupContentProvider(MediaUtilsTest.Images.class, MediaStore.AUTHORITY);
            // The predicate turns on only these two flags; every other flag id reads false.
            VariantFlags.install(app, id -> id == StringIds.featureContentSharing || id == StringIds.featureSendImage);

            Activity conversation = Screens.open(new Intent(app, XMPPConversationActivity.class)
                    .putExtra(BasePicoActivity.jidExtra, "bob@localhost"));
            conversation.findViewById(ViewIds.attachButton).performClick();
            PopupMenu options = ShadowPopupMenu.getLatestPopupMenu();
            // The item titled Label drawing is chosen through the popup's own click listener, as a
            // tap on that row would do.
            for (int i = 0; i < options.getMenu().size(); i++) {
                MenuItem item = options.getMenu().getItem(i);
                if (item.getTitle().toString().equals("Label drawing")) {
                    shadowOf(options).getOnMenuItemClickListener().onMenuItemClick(item);
                }
            }
            Activity drawing = Screens.openNext(conversation);
            assertEquals(DrawingActivity.class, drawing.getClass());
            View canvas = drawing.findViewById(IdRes.drawingView);
            long now = SystemClock.uptimeMillis();
            // Down, move and up at three points draw one stroke, so the drawing has content to
            // send.
            canvas.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
            canvas.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 60, 80, 0));
            canvas.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 90, 40, 0));

            drawing.findViewById(IdRes.sendDrawingButton).performClick();

            // The link bob receives must point at this content server under the pico/alice path
            // that configure set up.
            String prefix = "http://127.0.0.1:" + server.getPort() + "/content/pico/alice/";
            String[] link = new String[1];
            // Each poll takes one message without waiting, and polling goes on until a body starts
            // with the prefix; the one-element array lets the lambda keep the matching link.
            assertTrue(Screens.await(() -> (link[0] = toBob.poll()) != null && link[0].startsWith(prefix)));
            byte[] image = server.content(new URL(link[0]).getPath());
            // 0xFF 0xD8 is the start-of-image marker of every JPEG, so the stored upload must be
            // JPEG data.
            assertEquals((byte) 0xFF, image[0]);
            assertEquals((byte) 0xD8, image[1]);
            assertTrue(drawing.isFinishing());
        } finally {
            server.stop();
        }
    }

    @Test
    public void severalImagesPickedAtOnceForAConversationAreEachSent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MediaUtilsTest.Images.class, MediaStore.AUTHORITY);
        Uri[] picked = new Uri[2];
        // Each media row points at a fresh empty temp file, and insert returns its content URI.
        for (int i = 0; i < picked.length; i++) {
            ContentValues image = new ContentValues();
            image.put(MediaStore.Images.Media.DATA, File.createTempFile("pick", ".jpg").getPath());
            picked[i] = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
        }
        Activity attaching = Screens.open(new Intent(app, XmppAttachingActivity.class)
                .putExtra(BasePicoActivity.jidExtra, "carol@localhost").putExtra("ATTACHMENT_TYPE", "IMAGE"));
        // Both picks travel in one ClipData, which is how a picker returns a multiple selection;
        // the label is left empty.
        ClipData clip = ClipData.newRawUri("", picked[0]);
        clip.addItem(new ClipData.Item(picked[1]));
        Intent result = new Intent();
        result.setClipData(clip);
        // The result is handed back for the very request the screen started, so its request code
        // matches.
        shadowOf(attaching).receiveResult(shadowOf(attaching).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, result);

        assertTrue(attaching.isFinishing());
        // One message per picked image, in pick order, each linked to the content item of that
        // URI.
        List<?> messages = XmppService.getInstance().getMessageStore().getMessages("carol@localhost");
        assertEquals(2, messages.size());
        for (int i = 0; i < picked.length; i++) {
            assertEquals(picked[i], ContentStore.getInstance().getContentItem(((Message2) messages.get(i)).id).getFile());
        }
    }

    @Test
    public void anImageSharedByAnotherAppReachesTheMainScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Uri image = Uri.parse("content://media/external/images/media/7");
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, image);
        // Resolving against the manifest shows that exactly one activity handles an image send,
        // that it is ShareActivity, and that it is exported to other apps.
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(send, 0);
        assertEquals(1, found.size());
        assertEquals(ShareActivity.class.getName(), found.get(0).activityInfo.name);
        assertTrue(found.get(0).activityInfo.exported);

        // The share screen must forward to the main tab screen, marking the intent as a share and
        // passing on the type and the URI.
        Intent main = Screens.next(Screens.open(send.setClassName(app, found.get(0).activityInfo.name)));
        assertEquals(PicoStartTab.class.getName(), main.getComponent().getClassName());
        assertEquals("share", main.getStringExtra("NOTIFICATION_MESSAGE"));
        assertEquals("image/jpeg", main.getStringExtra("share_type"));
        assertEquals(image, main.getParcelableExtra("uri"));
    }
}
