/*
 * Converts an int to Roman numerals greedily, walking the value table from largest to smallest and
 * subtracting each value as often as it fits.
 */
package com.nordaza.code.util;

/**
 * 整数转罗马数字
 */
public class IntegertoRoman {
    private static final int[] VALUES = {1000, 900, 500, 400, 100, 90, 50, 40, 10, 9, 5, 4, 1};
    private static final String[] SYMBOLS = {"M", "CM", "D", "CD", "C", "XC", "L", "XL", "X", "IX", "V", "IV", "I"};

    /** 4 -> "IV"; 0 or less gives "". */
    public static String intToRoman(int num) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < VALUES.length; i++) {
            // 1994: M leaves 994, CM leaves 94, XC leaves 4, IV leaves 0, giving MCMXCIV; values
            // above 3999 just repeat M.
            while (num >= VALUES[i]) {
                num -= VALUES[i];
                sb.append(SYMBOLS[i]);
            }
        }
        return sb.toString();
    }
}
