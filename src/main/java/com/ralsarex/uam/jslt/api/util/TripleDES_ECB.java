package com.ralsarex.uam.jslt.api.util;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

/**
 * 3DES（DESede/ECB/PKCS5Padding）加解密<br>
 * 密钥：key的UTF-8字节取前24字节，不足补0<br>
 * 密文：任意长度明文（UTF-8）加密后转大写十六进制串，可直接拼接URL
 */
public class TripleDES_ECB {

	private static final String ALGORITHM = "DESede/ECB/PKCS5Padding";

	private SecretKey secretKey;

	public TripleDES_ECB(String key) throws Exception {
		byte[] keyBytes = new byte[24];
		byte[] src = key.getBytes("UTF-8");
		System.arraycopy(src, 0, keyBytes, 0, Math.min(src.length, keyBytes.length));
		secretKey = SecretKeyFactory.getInstance("DESede").generateSecret(new DESedeKeySpec(keyBytes));
	}

	public String EncryptAnyLength(String original) throws Exception {
		Cipher cipher = Cipher.getInstance(ALGORITHM);
		cipher.init(Cipher.ENCRYPT_MODE, secretKey);
		return HexUtils.toHexString(cipher.doFinal(original.getBytes("UTF-8")));
	}

	public String DecryptAnyLength(String encrypted) throws Exception {
		Cipher cipher = Cipher.getInstance(ALGORITHM);
		cipher.init(Cipher.DECRYPT_MODE, secretKey);
		return new String(cipher.doFinal(HexUtils.fromHexString(encrypted.trim())), "UTF-8");
	}
}
