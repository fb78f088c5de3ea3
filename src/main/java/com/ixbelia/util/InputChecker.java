/*
 * Each check returns false for null and must match the whole text, so an empty string fails every
 * one and a 10-digit number fails isMobileNumber.
 */
package com.ixbelia.util;

/**
 * 输入格式校验
 */
public class InputChecker {

	/** 11 位手机号, 1 开头 */
	public static boolean isMobileNumber(String text) {
		return text != null && text.matches("1\\d{10}");
	}

	/** 只含字母和数字 */
	public static boolean isLettersOrDigits(String text) {
		return text != null && text.matches("[A-Za-z0-9]+");
	}

	/** 只含数字 */
	public static boolean isNumeric(String text) {
		return text != null && text.matches("\\d+");
	}
}
