/*
 * Validates method parameters: a string must be non-empty when required and no longer than a
 * limit, and a byte array must be non-null and non-empty. Each rule has a boolean-returning form
 * and a form that throws IOException with a message built from the caller's field description.
 * Both string forms share the same two checks in the same order.
 */
package com.zendanix.utils;

import java.io.IOException;

public class CheckUtils {

    /**
     * 检查数组不为空
     */
    public static boolean checkArrayNotNull(Object[] objs) {
        if (objs == null || objs.length == 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * @Description: 非空，长度验证
     * @Param: [string, 非空规则, 长度限制 ]
     * @return: 校验是否通过
     */
    public static boolean paramCheck(String string, boolean emptyFlag, int length) {
        if (emptyFlag && isNullOrEmpty(string)) {
            return false;

        }
        // The length rule applies only to non-empty strings with a positive limit, so a limit of
        // zero or less turns it off; for example "abcdef" with limit 5 fails because 6 > 5.
        if (!isNullOrEmpty(string) && length > 0 && !stringLengthMoreLong(string, length)) {
            return false;

        }

        return true;

    }

    /**
     * @param emptyFlag ：为空时是否报错
     * @param describe  ：检查字段定义
     * @Description: 非空，长度验证
     * @Param: [string, 非空规则, 长度限制 ]
     * @return: void
     */
    public static void paramCheck(String string, boolean emptyFlag, int length, String describe) throws IOException {
        if (emptyFlag && isNullOrEmpty(string)) {
            throw new IOException(describe + "非空校验失败");
        } else if (!isNullOrEmpty(string) && length > 0 && !stringLengthMoreLong(string, length)) {
            // The message reports both the limit and the actual character count.
            throw new IOException(StringUtils.stringConcatenation(describe, "长度校验失败，标准长度为", String.valueOf(length), "实际长度为", String.valueOf(string.length())));
        }
    }

    /**
     * @Description: 非空验证
     * @Param: [bytes, 检查字段定义 ]
     * @return: void
     */
    public static void paramCheck(byte[] bytes, String describe) throws IOException {
        // Null and zero-length arrays both fail with the same message.
        if (bytes == null) {
            throw new IOException(describe + "非空校验失败");
        } else if (bytes.length == 0){
            throw new IOException(describe + "非空校验失败");
        }
    }

    /**
     * 方法描述：字符串判空
     */
    public static boolean isNullOrEmpty(String string) {
        return (null == string || 0 == string.length());
    }

    /**
     * 验证长度
     * 字符串长度不大于指定长度
     */
    public static boolean stringLengthMoreLong(String str, int length) {
        // Counts UTF-16 char units and allows a length equal to the limit; str must be non-null.
        return str.length() <= length;
    }
}
