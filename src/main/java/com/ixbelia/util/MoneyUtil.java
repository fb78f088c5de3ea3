/*
 * Parses and formats amounts with a US dot decimal separator regardless of the device locale.
 */
package com.ixbelia.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.Locale;

/**
 * 金额的解析与显示
 */
public class MoneyUtil {

	/** 解析金额文本开头的数字, 其后的文字忽略(收款键盘的退格键依赖这一点) */
	public static double parse(String text) throws ParseException {
		return new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US)).parse(text).doubleValue();
	}

	/**
	 * 保留两位小数, 多出的位数舍去(退格键靠它去掉最后一位);
	 * 先按 6 位小数取整, 消除 0.10999999… 这类浮点误差
	 */
	public static String format(double money) {
		// For example, 12.349 becomes 12.34, and 0.10999999999 rounds to 0.110000 at 6 places and
		// then truncates to 0.11.
		return new BigDecimal(money).setScale(6, RoundingMode.HALF_UP).setScale(2, RoundingMode.DOWN).toPlainString();
	}
}
