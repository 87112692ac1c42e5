package com.ixlator.android.cmpnsclient.util;

import android.util.Base64;

import com.ixlator.android.cmpnsclient.data.CmpnsApi;
import com.oblezo.android.pico.R;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the push server's auth token for the login on the push socket: AES-128/CBC/PKCS5 under
 * the key of the setting cmpns_aes_key (32 hex digits), which the push server shares. The text is
 * Base64 of a random 16-byte IV followed by the cipher text.
 */
public final class AesEncryption {

    private AesEncryption() {
    }

    public static String encrypt(String plainText) throws Exception {
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key(), "AES"), new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(plainText.getBytes("UTF-8"));
        byte[] out = new byte[iv.length + encrypted.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    /**
     * Read from the context that CmpnsApi.init keeps, each time, so a changed setting takes effect.
     */
    private static byte[] key() {
        String hex = CmpnsApi.getContext().getString(R.string.cmpns_aes_key);
        byte[] key = new byte[hex.length() / 2];
        for (int i = 0; i < key.length; i++) {
            key[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return key;
    }
}
