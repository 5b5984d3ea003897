/*
 * Pins the rules of CheckUtils: required strings must be non-null and non-empty, a length may
 * equal but not exceed the limit, a limit of 0 skips the length check, and empty arrays or bytes
 * fail.
 */
package com.zendanix.utils;

import org.junit.Test;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class CheckUtilsTest {

    @Test
    public void emptinessAndLengthRules() {
        assertFalse(CheckUtils.paramCheck(null, true, 5));
        assertFalse(CheckUtils.paramCheck("", true, 5));
        assertTrue(CheckUtils.paramCheck("", false, 5));
        assertTrue(CheckUtils.paramCheck("abcde", true, 5));
        assertFalse(CheckUtils.paramCheck("abcdef", true, 5));
        // 长度限制为0时不校验长度
        assertTrue(CheckUtils.paramCheck("abcdef", true, 0));
        assertFalse(CheckUtils.checkArrayNotNull(new Object[0]));
        assertTrue(CheckUtils.checkArrayNotNull(new Object[]{"a"}));
    }

    @Test
    public void emptyBytesAreRefused() {
        // Null and empty bytes both throw an IOException whose message is the given name followed
        // by 非空校验失败.
        for (byte[] bytes : new byte[][]{null, new byte[0]}) {
            try {
                CheckUtils.paramCheck(bytes, "私钥证书");
                fail();
            } catch (IOException e) {
                assertEquals("私钥证书非空校验失败", e.getMessage());
            }
        }
    }
}
