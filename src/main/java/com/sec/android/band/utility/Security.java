package com.sec.android.band.utility;

import android.util.Log;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES with the key that a Security Key Exchange IE carries (16, 24 or 32 bytes). Each call
 * returns null when it fails.
 */
public final class Security {
	private static final String LOG_TAG = Security.class.getSimpleName();

	public static byte[] doAESEncrypt(byte[] key, byte[] data) {
		return doAES(Cipher.ENCRYPT_MODE, key, data);
	}

	public static byte[] doAESDecrypt(byte[] key, byte[] data) {
		return doAES(Cipher.DECRYPT_MODE, key, data);
	}

	private static byte[] doAES(int mode, byte[] key, byte[] data) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(mode, new SecretKeySpec(key, "AES"));
			return cipher.doFinal(data);
		} catch (Exception e) {
			Log.e(LOG_TAG, "AES failed: " + e);
			return null;
		}
	}
}
