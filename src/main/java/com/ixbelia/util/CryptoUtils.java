/*
 * Wraps AES and MD5 for the form API: aesEncrypt encodes ciphertext as lowercase hex and
 * aesDecrypt expects the same hex back. Both build a fresh cipher from the UTF-8 bytes of the
 * given key.
 */
package com.ixbelia.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 加解密工具: 接口报文用 AES 加密后以十六进制文本传输(可直接放进表单和 URL)
 */
public class CryptoUtils {

	/** 与服务端约定的 AES 密钥(16 字节) */
	public static String defaultKey = "ixbelia@2016#key";

	public static long currentTimeMillis() {
		return System.currentTimeMillis();
	}

	/** MD5, 小写十六进制 */
	public static String md5(String text) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			// The digest is 16 bytes, so the result is always 32 hex characters.
			return toHex(digest.digest(text.getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String aesEncrypt(String text, String key) throws Exception {
		return toHex(cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes(StandardCharsets.UTF_8)));
	}

	/** 不是密文时抛出异常, 调用方改用 HttpUtil.FAILED */
	public static String aesDecrypt(String text, String key) throws Exception {
		return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(fromHex(text.trim())), StandardCharsets.UTF_8);
	}

	private static Cipher cipher(int mode, String key) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		// The key must be 16, 24 or 32 UTF-8 bytes or init throws; with padding, a 20-byte text
		// becomes 32 bytes, which is 64 hex characters.
		cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
		return cipher;
	}

	private static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// Masking with 0xf undoes sign extension: byte 0xA3 is -93, shifting it gives -6, and
			// masking gives 0xA, so the pair is "a3".
			sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
		}
		return sb.toString();
	}

	private static byte[] fromHex(String hex) {
		// Empty or odd-length input cannot be whole hex bytes, so it is rejected before
		// decryption; Character.digit also accepts uppercase digits.
		if (hex.isEmpty() || hex.length() % 2 != 0) {
			throw new IllegalArgumentException("not a cipher text");
		}
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			int hi = Character.digit(hex.charAt(2 * i), 16), lo = Character.digit(hex.charAt(2 * i + 1), 16);
			if (hi < 0 || lo < 0) {
				throw new IllegalArgumentException("not a cipher text");
			}
			bytes[i] = (byte) ((hi << 4) | lo);
		}
		return bytes;
	}
}
