/*
 * Static helpers that pair an AES cipher with Base64: encrypt returns Base64 text without line
 * breaks, decrypt reverses it, and each call builds its own Cipher, so no cipher state is shared
 * between threads.
 */
package com.su.util;

import android.util.Base64;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加解密，密文以Base64文本保存
 */
public class AES {
	private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

	// key为16字节的密钥
	public static String encrypt(byte[] data, String key)
			throws GeneralSecurityException {
		return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE, key).doFinal(data),
				Base64.NO_WRAP);
	}

	public static byte[] decrypt(String text, String key)
			throws GeneralSecurityException {
		return cipher(Cipher.DECRYPT_MODE, key).doFinal(
				Base64.decode(text, Base64.NO_WRAP));
	}

	private static Cipher cipher(int mode, String key)
			throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		// The key string's bytes must number 16, 24 or 32, or init throws InvalidKeyException; a
		// wrong key on decrypt usually fails the padding check and throws.
		cipher.init(mode, new SecretKeySpec(key.getBytes(), "AES"));
		return cipher;
	}
}
