package com.brilera.isp.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES 加密（不是 ralsarex CommUtil 的 3DES）。
 */
public class DESencode {

	/**
	 * DES/ECB/PKCS5Padding with the first 8 bytes (UTF-8) of key; the cipher text is returned in
	 * Base64 without line breaks.
	 */
	public static String encrypt(String data, String key) throws Exception {
		// DESKeySpec uses only the first 8 bytes of the key and throws if there are fewer than 8.
		DESKeySpec keySpec = new DESKeySpec(key.getBytes("UTF-8"));
		SecretKey secretKey = SecretKeyFactory.getInstance("DES").generateSecret(keySpec);
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, secretKey);
		// PKCS5 padding always adds 1 to 8 bytes. 5 bytes of input give 8 bytes of cipher text,
		// and 8 bytes give 16.
		byte[] bytes = cipher.doFinal(data.getBytes("UTF-8"));
		return Base64.encodeToString(bytes, Base64.NO_WRAP);
	}
}
