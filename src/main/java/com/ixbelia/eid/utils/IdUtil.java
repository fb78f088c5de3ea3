/*
 * Generates identifiers: a 16-byte SecureRandom token as unwrapped Base64 (24 characters), a
 * 32-character hex UUID with its dashes removed, and a local-time yyyyMMddHHmmss stamp from one
 * shared formatter.
 */
package com.ixbelia.eid.utils;

import android.util.Base64;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.UUID;

public class IdUtil {
	public static String randomBase64Token() {
		byte[] random = new byte[16];
		Random rand = new SecureRandom();
		rand.nextBytes(random);
		return Base64.encodeToString(random, Base64.NO_WRAP);
	}

	public static String uuid() {
		return UUID.randomUUID().toString().replace("-", "");
	}
	
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
	public static String currentTimestamp() {
		Date date = new Date();
		return dateFormat.format(date);
	}
}
