/*
 * Null-and-emptiness checks: a single argument resolves to the Object overload, and several
 * arguments to the varargs overload, which applies it to each.
 */
package com.ixbelia.util;

import java.util.Collection;

/**
 * 字符串及对象判空工具
 */
public class StringUtil {

	/** 非 null; 字符串不为空串, 集合(含 JSONArray)不为空 */
	public static boolean isNotEmpty(Object obj) {
		if (obj == null) {
			return false;
		}
		if (obj instanceof CharSequence) {
			// Whitespace counts as content: " " has length 1 and passes.
			return ((CharSequence) obj).length() > 0;
		}
		if (obj instanceof Collection) {
			return !((Collection<?>) obj).isEmpty();
		}
		return true;
	}

	/** 每一项都不为空 */
	public static boolean isNotEmpty(Object... objs) {
		// With no arguments at all the loop never runs and the result is true.
		for (Object obj : objs) {
			if (!isNotEmpty(obj)) {
				return false;
			}
		}
		return true;
	}

	/** 每一项都不为 null */
	public static boolean isNotNull(Object... objs) {
		for (Object obj : objs) {
			if (obj == null) {
				return false;
			}
		}
		return true;
	}
}
