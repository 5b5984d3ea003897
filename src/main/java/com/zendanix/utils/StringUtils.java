/*
 * Joins its arguments in order; a null element adds the text "null", and no arguments give an
 * empty string.
 */
package com.zendanix.utils;

public class StringUtils {

    /**
     * 字符串拼接
     *
     * @param strings 待拼接的字符串
     * @return 按顺序拼接后的字符串
     */
    public static String stringConcatenation(String... strings) {
        StringBuilder builder = new StringBuilder();
        for (String string : strings) {
            builder.append(string);
        }
        return builder.toString();
    }
}
