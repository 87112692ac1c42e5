package com.oblezo.log.crypto;

import android.util.Base64;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES for the log file and for the preference store. The UTF-8 text is encrypted with
 * AES/CBC/PKCS5Padding; the result is the Base64 (no line breaks) of the 16-byte IV followed by the
 * cipher text. Log messages use the key given to saveKey, the store the key given to setStoreKey;
 * without its key, encrypting and decrypting throw.
 */
public final class CipherUtils {

	private static final String ALGORITHM = "AES";
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final int IV_LENGTH = 16;
	private static final SecureRandom random = new SecureRandom();

	private static SecretKey logKey;
	private static SecretKey storeKey;

	private CipherUtils() {
	}

	public static SecretKey generateKey() throws NoSuchAlgorithmException {
		KeyGenerator generator = KeyGenerator.getInstance(ALGORITHM);
		generator.init(128);
		return generator.generateKey();
	}

	/** Keeps the key that log messages are encrypted with. */
	public static void saveKey(byte[] key, String algorithm) {
		logKey = new SecretKeySpec(key, algorithm);
	}

	/** Keeps the key of the preference store; null turns its encryption off. */
	public static void setStoreKey(byte[] key) {
		storeKey = key == null ? null : new SecretKeySpec(key, ALGORITHM);
	}

	/** Encrypts a log message with the log key, under a fresh IV. */
	public static String encrypt(String text) throws GeneralSecurityException, IOException {
		return encrypt(logKey, text.getBytes("UTF-8"), false);
	}

	/**
	 * Encrypts with the store key. Cipher.ENCRYPT_MODE gives the same result for the same text each
	 * time (a preference key, which must be found again); any other mode a fresh IV (a value).
	 */
	public static String encrypt(String text, int mode) throws GeneralSecurityException, IOException {
		return encrypt(storeKey, text.getBytes("UTF-8"), mode == Cipher.ENCRYPT_MODE);
	}

	/** Decrypts what encrypt(text, mode) gave. */
	public static String decrypt(String text) throws GeneralSecurityException, IOException {
		if (storeKey == null) {
			throw new GeneralSecurityException("no store key");
		}
		byte[] data;
		try {
			data = Base64.decode(text, Base64.NO_WRAP);
		} catch (IllegalArgumentException e) {
			throw new GeneralSecurityException("not Base64", e);
		}
		if (data.length <= IV_LENGTH) {
			throw new GeneralSecurityException("too short");
		}
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, storeKey, new IvParameterSpec(data, 0, IV_LENGTH));
		return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), "UTF-8");
	}

	private static String encrypt(SecretKey key, byte[] text, boolean fixedIv)
			throws GeneralSecurityException {
		if (key == null) {
			throw new GeneralSecurityException("no key");
		}
		byte[] iv = new byte[IV_LENGTH];
		if (!fixedIv) {
			random.nextBytes(iv);
		}
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
		byte[] encrypted = cipher.doFinal(text);
		byte[] result = new byte[IV_LENGTH + encrypted.length];
		System.arraycopy(iv, 0, result, 0, IV_LENGTH);
		System.arraycopy(encrypted, 0, result, IV_LENGTH, encrypted.length);
		return Base64.encodeToString(result, Base64.NO_WRAP);
	}
}
