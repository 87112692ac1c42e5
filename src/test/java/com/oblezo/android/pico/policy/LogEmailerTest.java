/*
 * Checks the support mail that LogEmailer builds: a started ACTION_SEND activity with recipient,
 * subject and body, plus, when the attachLogFile flag is on, a stream URI to a gzipped logcat dump
 * in the external download folder. setUp makes the logcat resource executable and installs a flag
 * predicate that reads the attach field at call time, so a test can switch the flag after setUp.
 * The second test then turns the download folder into a plain file, to show that a log that can't
 * be written starts no mail and shows a toast.
 */
package com.oblezo.android.pico.policy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.oblezo.android.infra.VariantFlags;
import com.oblezo.android.pico.StringIds;

import java.io.File;
import java.io.FileInputStream;
import java.util.Scanner;
import java.util.zip.GZIPInputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The support mail: logcat's dump gzipped to the download folder and offered to a mail app with
 * the log attached. logcat is the stand-in under src/test/resources/logcat, on the tests' PATH.
 */
@RunWith(RobolectricTestRunner.class)
public class LogEmailerTest {

    private Application app;
    /** The attachLogFile flag as a variant sets it in its resources. */
    private boolean attach;

    @Before
    public void setUp() throws Exception {
        // Sets the executable bit on the logcat resource file so that it can be run as a command.
        new File(LogEmailerTest.class.getResource("/logcat/logcat").toURI()).setExecutable(true);
        app = RuntimeEnvironment.getApplication();
        // The lambda reads attach on every lookup, so assigning attach later in a test takes
        // effect without installing the flags again.
        VariantFlags.install(app, id -> id == StringIds.attachLogFile && attach);
    }

    @Test
    public void mailCarriesTheGzippedLog() throws Exception {
        attach = true;
        // The arguments are recipient, body text and subject, as the extras checked below show.
        LogEmailer.getInstance().sendLogEmail("support@example.com", "device info", "Log");

        Intent mail = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {"support@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Log", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("device info", mail.getStringExtra(Intent.EXTRA_TEXT));
        Uri log = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        // The URI's path must equal this file exactly: download/mv_log.txt.gz under external
        // storage.
        File file = new File(Environment.getExternalStorageDirectory(), "download/mv_log.txt.gz");
        assertEquals(file.getAbsolutePath(), log.getPath());
        try (Scanner dump = new Scanner(new GZIPInputStream(new FileInputStream(file)), "UTF-8")) {
            // The \A delimiter makes the whole decompressed stream one token; the check looks for
            // the command line that the dump records.
            assertTrue(dump.useDelimiter("\\A").next().contains("): logcat -d -v time"));
        }
    }

    @Test
    public void noAttachmentWithTheFlagOffAndNoMailWithoutStorage() throws Exception {
        // attach is still false here, because JUnit makes a new instance for each test, so this
        // mail goes without an attachment.
        LogEmailer.getInstance().sendLogEmail("support@example.com", "device info", "Log");
        Intent mail = shadowOf(app).getNextStartedActivity();
        assertEquals("Log", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertNull(mail.getParcelableExtra(Intent.EXTRA_STREAM));

        // a file where the download folder should be: the log can't be written
        File download = new File(Environment.getExternalStorageDirectory(), "download");
        // Empties the folder of the files left by earlier sends, because File.delete only removes
        // an empty directory.
        for (File f : download.listFiles()) {
            f.delete();
        }
        download.delete();
        // A plain file named download now stands where the folder must be, so writing the log
        // fails.
        assertTrue(download.createNewFile());
        attach = true;
        LogEmailer.getInstance().sendLogEmail("support@example.com", "device info", "Log");
        // No activity is started: a log that can't be written stops the mail instead of sending it
        // without the attachment.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("Storage unavailable", ShadowToast.getTextOfLatestToast());
    }
}
