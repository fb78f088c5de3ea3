/*
 * Forces focusability first because requestFocus fails on a view that cannot take focus;
 * SHOW_IMPLICIT only asks, and the input method may still stay hidden.
 */
package com.ixbelia.util;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 软键盘
 */
public class InputUtil {

	/** 输入框获取焦点并弹出软键盘 */
	public static void showSoftInput(EditText editText, Context context) {
		editText.setFocusable(true);
		editText.setFocusableInTouchMode(true);
		editText.requestFocus();
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
	}
}
