/*
 * Encrypts and decrypts text with Triple DES in CBC mode with PKCS5 padding, producing or taking
 * Base64 text. Each call pads the key with "0" characters up to 24, builds the key and uses the
 * same fixed IV. A string from encode therefore decodes with decode only when both used the same
 * key.
 */
package com.campus.conmon;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class Des3 {
	// 加解密统一使用的编码方式
	private final static String encoding = "utf-8";
	/**
	 * Not final, and the padding in encode and decode appends to this field itself, so it stays
	 * padded after the first call.
	 */
	public static String secretKey = "SECRET_KEY_PLACEHOLDER";
	//加密算法
	public static String encode(String input) throws UnsupportedEncodingException,
			InvalidAlgorithmParameterException, InvalidKeyException,
			NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		// Example: a 20-character key gets four "0"s to reach 24; longer keys are left as they
		// are, and DESedeKeySpec uses only the first 24 bytes.
		int len = secretKey.length();
		if (len < 24) {
			for (int i = 0; i < 24 - len; i++) {
				secretKey += "0";
			}

		}
		DESedeKeySpec spec = new DESedeKeySpec(secretKey.getBytes());
		SecretKeyFactory keyfactory = SecretKeyFactory.getInstance("desede");
		SecretKey deskey = keyfactory.generateSecret(spec);
		Cipher cipher = Cipher.getInstance("desede/CBC/PKCS5Padding");
		IvParameterSpec ips = new IvParameterSpec("12345678".getBytes());
		cipher.init(Cipher.ENCRYPT_MODE, deskey, ips);
		byte[] encryptData = cipher.doFinal(input.getBytes(encoding));
		return Base64.encode(encryptData);
	}


	/**
	 * Same steps with a key given by the caller; the padding reassigns only the parameter, so the
	 * static key is unchanged.
	 */
	public static String encode(String secretKey,String input) throws UnsupportedEncodingException,
			InvalidAlgorithmParameterException, InvalidKeyException,
			NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		int len = secretKey.length();
		if (len < 24) {
			for (int i = 0; i < 24 - len; i++) {
				secretKey += "0";
			}

		}
		DESedeKeySpec spec = new DESedeKeySpec(secretKey.getBytes());
		SecretKeyFactory keyfactory = SecretKeyFactory.getInstance("desede");
		SecretKey deskey = keyfactory.generateSecret(spec);
		Cipher cipher = Cipher.getInstance("desede/CBC/PKCS5Padding");
		IvParameterSpec ips = new IvParameterSpec("12345678".getBytes());
		cipher.init(Cipher.ENCRYPT_MODE, deskey, ips);
		byte[] encryptData = cipher.doFinal(input.getBytes(encoding));
		return Base64.encode(encryptData);
	}
	/**
	 * 解密
	 **/
	public static String decode(String input) throws UnsupportedEncodingException,
			InvalidAlgorithmParameterException, InvalidKeyException,
			NoSuchAlgorithmException, InvalidKeySpecException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {
		// Uses the static key, so text from the two-argument encode decodes here only when both
		// keys pad to the same value.
		int len = secretKey.length();
		if (len < 24) {
			for (int i = 0; i < 24 - len; i++) {
				secretKey += "0";
			}

		}
		DESedeKeySpec spec = new DESedeKeySpec(secretKey.getBytes());
		SecretKeyFactory keyfactory = SecretKeyFactory.getInstance("desede");
		SecretKey deskey = keyfactory.generateSecret(spec);
		Cipher cipher = Cipher.getInstance("desede/CBC/PKCS5Padding");
		IvParameterSpec ips = new IvParameterSpec("12345678".getBytes());
		cipher.init(Cipher.DECRYPT_MODE, deskey, ips);
		// Ciphertext made with another key usually fails at doFinal with BadPaddingException.
		byte[] decryptData = cipher.doFinal(Base64.decode(input));
		return new String(decryptData, encoding);
	}

}
