/*
 * Checks encrypted file logging. A message at or above the debug level is written as its tag, a
 * tab, and Base64 text of an AES-CBC ciphertext whose first 16 bytes are the IV. The tests decrypt
 * it with the key handed to writeKeyFile. A key that AES refuses must still keep the message text
 * out of the file. The @After hook turns encryption off and returns output to logcat, because
 * LogUtils is configured through static calls that outlive each test.
 */
package com.oblezo.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.oblezo.log.crypto.CipherUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LogUtilsFileTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void plainAgain() {
        LogUtils.disableEncryption();
        LogUtils.setOutputTarget(LogLevel.LOGCAT);
    }

    @Test
    public void theLogFileDecryptsWithTheKeyThatWriteKeyFileSaved() throws Exception {
        File dir = new File(folder.getRoot(), "logs");
        LogUtils.setLogLevel(android.util.Log.DEBUG);
        LogUtils.setupFileLogging(dir.getPath(), "log.txt", "pico-test");
        byte[] key = CipherUtils.generateKey().getEncoded();
        LogUtils.writeKeyFile(key, "AES");
        LogUtils.setOutputTarget(LogLevel.BOTH);

        LogUtils.logDebug("Call", "dialing 1001");
        LogUtils.logError("Call", "busy");
        // Verbose is below the debug level set above, so only two lines reach the file.
        LogUtils.logVerbose("Call", "below the level");

        String file = new String(Files.readAllBytes(new File(dir, "log.txt").toPath()), StandardCharsets.UTF_8);
        // The plain message text must not appear anywhere in the file.
        assertFalse(file.contains("dialing"));
        List<String> messages = new ArrayList<String>();
        for (String line : file.split("\n")) {
            String[] parts = line.split("\t");
            assertEquals(true, parts[0].endsWith("Call"));
            // Each line is the tag, a tab and the ciphertext; trim drops whitespace around the
            // Base64 text before decoding.
            messages.add(decrypt(key, parts[1].trim()));
        }
        List<String> expected = new ArrayList<String>();
        expected.add("dialing 1001");
        expected.add("busy");
        assertEquals(expected, messages);
    }

    @Test
    public void aMessageThatCannotBeEncryptedIsNotWrittenInPlainText() throws Exception {
        File dir = new File(folder.getRoot(), "logs");
        LogUtils.setLogLevel(android.util.Log.DEBUG);
        LogUtils.setupFileLogging(dir.getPath(), "log.txt", "pico-test");
        // a key of 5 bytes, which AES refuses
        LogUtils.writeKeyFile(new byte[5], "AES");
        LogUtils.setOutputTarget(LogLevel.FILE);

        // This is written with FILE as the only output target, so nothing but the file can show
        // the message.
        LogUtils.logDebug("Call", "dialing 1001");

        String file = new String(Files.readAllBytes(new File(dir, "log.txt").toPath()), StandardCharsets.UTF_8);
        // The tag still reaches the file, while the message text does not.
        assertTrue(file.contains("Call"));
        assertFalse(file.contains("dialing"));
    }

    private static String decrypt(byte[] key, String text) throws Exception {
        // The decoded data starts with the 16-byte CBC IV, and the rest is ciphertext; for
        // example, 48 decoded bytes give a 16-byte IV and 32 bytes, two AES blocks, of padded
        // message.
        byte[] data = Base64.decode(text, Base64.DEFAULT);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(data, 0, 16));
        return new String(cipher.doFinal(data, 16, data.length - 16), StandardCharsets.UTF_8);
    }
}
