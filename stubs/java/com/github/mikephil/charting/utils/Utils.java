/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting) in this project: number formatting.
 */
package com.github.mikephil.charting.utils;

import java.text.DecimalFormat;

/**
 * Builds a DecimalFormat pattern: digitCount 2 with separators gives #,##0.00.
 */
public class Utils {

    /** 按小数位数格式化，可加千位分隔符 */
    public static String formatNumber(float number, int digitCount, boolean separateThousands) {
        StringBuilder pattern = new StringBuilder(separateThousands ? "#,##0" : "0");
        if (digitCount > 0) {
            pattern.append('.');
            for (int i = 0; i < digitCount; i++) {
                pattern.append('0');
            }
        }
        return new DecimalFormat(pattern.toString()).format(number);
    }
}
