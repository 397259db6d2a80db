/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, using a fixed key and IV
 * built from the two constants and carried as Base64 text. Both methods catch any exception,
 * report it through FirebaseUtils and the log, and return null, so callers must check the result
 * for null.
 */
package com.velbevo.zekart.wildparktv.utility;

import android.util.Base64;
import android.util.Log;

import com.velbevo.zekart.wildparktv.FirebaseUtils;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESCodingEncoding {

	private static final String TAG = AESCodingEncoding.class.getSimpleName();

	private static final String INIT_VECTOR = "GODILACHYATYWILD";
	private static final String INIT_KEY = "DLIWYTAYHCALIDOG";

	/**
	 * The result is URL-safe Base64 without padding and with newlines removed. Because the key and
	 * IV are fixed, the same input always gives the same output, which lets callers compare
	 * encrypted strings directly.
	 */
	public static String encryptMsg(String msgText) {
		try {
			byte[] initVector = INIT_VECTOR.getBytes();
			byte[] initKey = INIT_KEY.getBytes();
			SecretKeySpec skeySpec = new SecretKeySpec(initKey, "AES");
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(initVector));
			byte[] encryptedData = cipher.doFinal(msgText.getBytes());
			return Base64.encodeToString(encryptedData, Base64.URL_SAFE | Base64.NO_PADDING).replace("\n", "");
		} catch (Exception ex) {
			FirebaseUtils.recordException(ex);
			Log.e(TAG, "Exception in encryptMsg", ex);
			return null;
		}
	}

	public static String decryptMsg(String encryptedText) {
		try {
			byte[] initVector = INIT_VECTOR.getBytes();
			byte[] initKey = INIT_KEY.getBytes();
			// The input is Base64-decoded twice: the first result is read as a string and decoded
			// again before it is decrypted.
			byte[] encrypted1 = Base64.decode(encryptedText, Base64.DEFAULT);
			byte[] decoded = Base64.decode(new String(encrypted1), Base64.DEFAULT);

			SecretKeySpec skeySpec = new SecretKeySpec(initKey, "AES");
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(initVector));
			byte[] final_decoded = cipher.doFinal(decoded);
			return new String(final_decoded);
		} catch (Exception ex) {
			FirebaseUtils.recordException(ex);
			Log.e(TAG, "Exception in decryptMsg", ex);
			return null;
		}
	}
}
