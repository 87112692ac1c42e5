/*
 * Lets the user choose a ringtone for calls, or a notification sound for messages when the
 * XMPP_RING extra is true. onCreate lists the system sounds from RingtoneManager and places a
 * Silent item at the front, plus a Default item when extended options are on. It appends custom
 * entries stored in Prefs and hands everything to a RingtoneAdapter together with the currently
 * stored sound. A file picked through the chooser returns in onActivityResult, is saved to Prefs
 * and is added to the adapter. The adapter is released on pause and on finish.
 */
package com.oblezo.android.pico;

import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.ListView;

import com.oblezo.android.pico.adapters.RingtoneAdapter;
import com.oblezo.android.pico.contentsharing.MediaUtils;
import com.oblezo.android.pico.prefs.PrefKey;
import com.oblezo.android.pico.prefs.Prefs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RingtoneActivity extends BasePicoActivity {

    /**
     * Created in onCreate. Both finish and onPause call release on it.
     */
    RingtoneAdapter ringtoneAdapter;

    /**
     * Read from the XMPP_RING extra. It chooses notification or ringtone sounds and which Prefs
     * keys hold the current and added sounds.
     */
    boolean useXmpp;

    @Override
    public void finish() {
        super.finish();
        ringtoneAdapter.release();
    }

    private static String fileNameOf(String rawName) {
        // Keeps only the last path segment, e.g. "/sdcard/Music/a.mp3" gives "a.mp3".
        return new File(rawName).getName();
    }

    // Opens a chooser to pick an audio file from external storage; the result arrives in onActivityResult.
    static void pickRingtoneFile(RingtoneActivity activity) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.PICK");
        intent.setType("vnd.android.cursor.dir/audio");
        intent.setData(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
        // Request code 123 is the one onActivityResult checks for.
        activity.startActivityForResult(Intent.createChooser(intent, activity.getString(StringIds.pickRingtoneTitle)), 123);
    }

    private void addCustomRingtones(boolean useXmpp) {
        String customRingtones = Prefs.getString(useXmpp ? PrefKey.ADDED_RINGTONES_XMPP
                : PrefKey.ADDED_RINGTONES_CALL);
        // An empty stored string means there are no custom entries to add.
        if (customRingtones.equalsIgnoreCase("")) {
            return;
        }
        // Entries are separated by "@", and each entry is "uri&displayName"; an entry without
        // both parts is skipped.
        String[] ringtonesTexts = customRingtones.split("@");
        for (int i = 0; i < ringtonesTexts.length; i++) {
            // The limit of 2 keeps any further "&" inside the display name, e.g. "uri&a&b" yields
            // the name "a&b".
            String[] ringtoneInfos = ringtonesTexts[i].split("&", 2);
            if (ringtoneInfos.length < 2) {
                continue;
            }
            // The list label is just the file name, while displayName keeps the full stored text.
            RingtoneItem ringtoneItem = new RingtoneItem(this, fileNameOf(ringtoneInfos[1]),
                    Uri.parse(ringtoneInfos[0]), RingtoneType.FILE);
            ringtoneItem.displayName = ringtoneInfos[1];
            ringtoneAdapter.add(ringtoneItem, false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are accepted only when there is data, the user confirmed, and the request code
        // is the chooser's 123.
        if (data != null && resultCode == RESULT_OK && requestCode == 123) {
            Uri uri = data.getData();

            if (uri != null) {
                // The file path is resolved from the content URI. Its last segment becomes the
                // label and the whole path becomes the display name.
                String filePath = MediaUtils.getFilePath(this, uri);
                RingtoneItem ringtoneItem = new RingtoneItem(this, fileNameOf(filePath), uri,
                        RingtoneType.FILE);
                ringtoneItem.displayName = filePath;
                PrefKey prefKey = useXmpp ? PrefKey.ADDED_RINGTONES_XMPP
                        : PrefKey.ADDED_RINGTONES_CALL;
                // The entry is written in the same "uri&displayName" form that addCustomRingtones
                // parses. The stored value becomes this single entry.
                String ringtoneText = ringtoneItem.uri.toString() + "&" + ringtoneItem.displayName;
                Prefs.setString(prefKey, "" + ringtoneText);
                ringtoneAdapter.add(ringtoneItem, true);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.ringtoneLayout);
        Intent intent = this.getIntent();
        useXmpp = intent.getBooleanExtra("XMPP_RING", false);
        Cursor cursor;
        RingtoneManager rtman;
        RingtoneItem currentRingtone;
        // The local copy shadows the field for the rest of this method.
        boolean useXmpp = this.useXmpp;
        rtman = new RingtoneManager(this);
        if (useXmpp) {
            rtman.setType(RingtoneManager.TYPE_NOTIFICATION);
        } else {
            rtman.setType(RingtoneManager.TYPE_RINGTONE);
        }
        cursor = rtman.getCursor();
        ArrayList<RingtoneItem> list = new ArrayList<RingtoneItem>();
        if (cursor.getCount() != 0 || cursor.moveToFirst()) {
            list = new ArrayList<RingtoneItem>();
            while (!cursor.isAfterLast() && cursor.moveToNext()) {
                int pos = cursor.getPosition();
                // The title comes from the fixed title column. getRingtoneUri with the cursor
                // position gives the matching sound's URI.
                String name = cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX);
                Uri ringtoneUri = rtman.getRingtoneUri(pos);
                currentRingtone = new RingtoneItem(this, name, ringtoneUri);
                list.add(currentRingtone);
            }
        }

        ListView ringtoneList = (ListView) findViewById(ViewIds.ringtoneList);
        String currentRingtoneText = useXmpp ? Prefs.getString(PrefKey.XMPP_INCOMING_MESSAGE_SOUND)
                : Prefs.getString(PrefKey.SIP_CALL_SOUND);
        // The first one or two system entries are overwritten, not shifted, by the Default and
        // Silent items, and appended when the list holds fewer entries.
        if (FeatureFlags.isResourceTrue(StringIds.extendedRingtoneOptions)) {
            putAt(list, 0, new RingtoneItem(this, getString(StringIds.defaultRingtoneLabel), null,
                    RingtoneType.DEFAULT));
            putAt(list, 1, new RingtoneItem(this, getString(StringIds.silentRingtoneLabel), null,
                    RingtoneType.SILENT));
        } else {
            putAt(list, 0, new RingtoneItem(this, getString(StringIds.silentRingtoneLabel), null));
        }
        // The stored current sound is passed in so the adapter can match it against the listed
        // items.
        ringtoneAdapter = new RingtoneAdapter(this, list, currentRingtoneText, useXmpp);
        // Custom entries are added after the adapter exists because addCustomRingtones adds to it
        // directly.
        addCustomRingtones(useXmpp);
        ringtoneList.setAdapter(ringtoneAdapter);
        Button extButton = (Button) findViewById(ViewIds.selectButton);
        extButton.setOnClickListener(new RingtoneClickListener(this));
        Button confButton = (Button) findViewById(ViewIds.confirmButton);
        confButton.setOnClickListener(new RingtoneConfirmClickListener(this));
    }

    /**
     * Overwrites the index when it exists and otherwise appends. For example, on a one-item list,
     * index 0 is replaced and index 1 is appended.
     */
    private static void putAt(List<RingtoneItem> list, int index, RingtoneItem item) {
        if (index < list.size()) {
            list.set(index, item);
        } else {
            list.add(item);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        // Back is handled by finish, which also releases the adapter.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
            handled = true;
            return handled;
        } else {
            handled = super.onKeyDown(keyCode, event);
            return handled;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The adapter is released on every pause, not only when the activity finishes.
        ringtoneAdapter.release();
    }
}
