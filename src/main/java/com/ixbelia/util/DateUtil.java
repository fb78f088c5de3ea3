/*
 * Produces yyyy-MM-dd strings for today and for past days from the device clock, and fills in
 * query ranges from optional start and end dates.
 */
package com.ixbelia.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日期工具, 日期文本格式统一为 yyyy-MM-dd
 */
public class DateUtil {

	private static String format(Calendar calendar) {
		// Creates a new formatter on each call, since SimpleDateFormat keeps mutable state;
		// Locale.US keeps the digits ASCII.
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTime());
	}

	private static String daysAgo(int days) {
		Calendar calendar = Calendar.getInstance();
		// Subtracting days rolls back across month and year boundaries.
		calendar.add(Calendar.DAY_OF_MONTH, -days);
		return format(calendar);
	}

	public static String getToday() {
		return daysAgo(0);
	}

	public static String sevenDaysAgo() {
		return daysAgo(7);
	}

	public static String thirtyDaysAgo() {
		return daysAgo(30);
	}

	public static int getYear() {
		return Calendar.getInstance().get(Calendar.YEAR);
	}

	/** 月份从 1 开始 */
	public static int getMonth() {
		return Calendar.getInstance().get(Calendar.MONTH) + 1;
	}

	public static int getDay() {
		return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * 查询区间: 只选了一头时两头取同一天, 都没选时取今天
	 * @return {开始日期, 结束日期}
	 */
	public static String[] getDateRange(String startDate, String endDate) {
		// Null and "" both count as unset: an empty start with end E gives {E, E}, and start S
		// with an empty end gives {S, S}.
		if (!StringUtil.isNotEmpty(startDate)) {
			startDate = StringUtil.isNotEmpty(endDate) ? endDate : getToday();
		}
		if (!StringUtil.isNotEmpty(endDate)) {
			endDate = startDate;
		}
		return new String[]{startDate, endDate};
	}
}
