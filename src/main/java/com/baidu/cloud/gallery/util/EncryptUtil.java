/*
 * Encrypts and decrypts strings with DES under one fixed built-in key, carrying the ciphertext as
 * Base64 text; encrypt and decrypt work as a matched pair. On API levels below 8 both methods fall
 * back to URL encoding and decoding without any encryption.
 */
package com.baidu.cloud.gallery.util;

import android.os.Build;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class EncryptUtil {

	@SuppressWarnings("unused")
	private static final String TAG = EncryptUtil.class.getSimpleName();

	public static final String CIPHER_ALGORITHM = "DES";

	/**
	 * DESKeySpec reads only the first 8 bytes of this array and throws InvalidKeyException if it
	 * holds fewer than 8.
	 */
	private static final byte[] keyData = "REPLACE_WITH_DES_KEY".getBytes();

	/**
	 * 解密
	 * 
	 * @param str Base64编码的密文
	 * @return 明文
	 */
	public static String decrypt(String str) throws IllegalBlockSizeException,
			BadPaddingException, InvalidKeyException, NoSuchAlgorithmException,
			NoSuchPaddingException, InvalidKeySpecException,
			UnsupportedEncodingException {

		// android.util.Base64 exists only from API level 8, so older systems take this branch.
		// Text produced on one side of this check cannot be read on the other side.
		if (Build.VERSION.SDK_INT < 8) {
			return URLDecoder.decode(str);
		}
		byte[] encodedData = Base64.decode(str.getBytes(), Base64.DEFAULT);

		new SecureRandom();
		DESKeySpec dks = new DESKeySpec(keyData);

		SecretKeyFactory keyFactory = SecretKeyFactory
				.getInstance(CIPHER_ALGORITHM);
		SecretKey skey = keyFactory.generateSecret(dks);
		// A bare "DES" transformation uses the provider's default mode and padding, which must
		// match between the encrypting and the decrypting device.
		Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
		cipher.init(Cipher.DECRYPT_MODE, skey);
		byte[] decryptedData = cipher.doFinal(encodedData);
		// The decrypted bytes are read as UTF-8.
		return new String(decryptedData, "utf-8");
	}

	/**
	 * 加密
	 * 
	 * @param str 明文
	 * @return Base64编码的密文
	 */
	public static String encrypt(String str) throws InvalidKeyException,
			NoSuchAlgorithmException, IllegalBlockSizeException,
			BadPaddingException, NoSuchPaddingException,
			InvalidKeySpecException {
		if (Build.VERSION.SDK_INT < 8) {
			return URLEncoder.encode(str);
		}

		new SecureRandom();
		DESKeySpec dks = new DESKeySpec(keyData);

		SecretKeyFactory keyFactory = SecretKeyFactory
				.getInstance(CIPHER_ALGORITHM);
		SecretKey skey = keyFactory.generateSecret(dks);
		Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
		cipher.init(Cipher.ENCRYPT_MODE, skey);

		byte[] data = str.getBytes();
		// Base64.DEFAULT inserts line breaks into long output, and decrypt's Base64.DEFAULT
		// decoding accepts them.
		return Base64.encodeToString(cipher.doFinal(data), Base64.DEFAULT);
	}
}
