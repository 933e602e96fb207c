/*
 * Encrypts a string with DES in ECB mode and returns the cipher bytes as Base64 without line
 * breaks; the key is rebuilt from KEY on every call.
 */
package com.brilera.isp.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * 密码 DES 加密 (DES/ECB/PKCS5Padding, 结果 Base64), 服务器用同一密钥解密。
 * 密钥取代码中给出的 DES 密钥 (见 ResetPass3Fragment), DES 只用其前 8 个字节。
 */
public class DesEncrypt {

	private static final String KEY = "DES_KEY_PLACEHOLDER";
	private static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";

	public static String encrypt(String data) {
		try {
			DESKeySpec keySpec = new DESKeySpec(KEY.getBytes("UTF-8"));
			SecretKey secretKey = SecretKeyFactory.getInstance("DES").generateSecret(keySpec);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, secretKey);
			// PKCS5 pads the UTF-8 bytes to a multiple of 8, so 6 bytes become 8, which is 12
			// Base64 characters; any exception, null data included, makes the method return null.
			byte[] bytes = cipher.doFinal(data.getBytes("UTF-8"));
			return Base64.encodeToString(bytes, Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
