/*
 * Checks the PKCS7 singleton: an envelope opens to the content that went in, and a changed
 * envelope, null or empty input and a signer outside the trust chain are each refused with an
 * SdkException.
 */
package com.zendanix;

import com.zendanix.openApi.SdkException;
import com.zendanix.openApi.bean.CertificateInfo;
import org.junit.Before;
import org.junit.Test;

import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class PKCS7Test {

    private final PKCS7 pkcs7 = PKCS7.getInstance();

    @Before
    public void init() throws Exception {
        // Re-run before every test because the singleton's state is shared and one test re-inits
        // it with another trust chain; client to client lets the same identity both seal and open.
        pkcs7.init(Identities.certificateInfo("client", "client"));
    }

    @Test
    public void envelopeOpensToTheContent() throws SdkException {
        byte[] content = "信封保密".getBytes(StandardCharsets.UTF_8);
        byte[] envelope = pkcs7.pkcs7Encrypt(content);
        assertArrayEquals(content, pkcs7.pkcs7Decrypt(envelope));
    }

    @Test
    public void changedOrEmptyInputIsRefused() throws SdkException {
        byte[] envelope = pkcs7.pkcs7Encrypt(new byte[]{1, 2, 3});
        // Flipping the low bit of the last byte keeps the envelope the same length but leaves it
        // unverifiable.
        envelope[envelope.length - 1] ^= 1;
        assertRefused(envelope, "参数错误-->解密验签失败，失败原因为：");
        assertRefused(null, "参数错误-->传入参数密文为NULL,不可用");
        try {
            pkcs7.pkcs7Encrypt(new byte[0]);
            fail();
        } catch (SdkException e) {
            assertEquals("参数错误-->待加密的内容，长度为0，不可用", e.getMessage());
        }
    }

    @Test
    public void signerOutsideTheTrustChainIsRefused() throws Exception {
        byte[] envelope = pkcs7.pkcs7Encrypt(new byte[]{1, 2, 3});
        CertificateInfo otherTrust = Identities.certificateInfo("client", "client");
        otherTrust.setTrustChain(Identities.read("server.pem"));
        pkcs7.init(otherTrust);
        assertRefused(envelope, "参数错误-->解密验签失败，失败原因为：");
    }

    private void assertRefused(byte[] envelope, String message) {
        try {
            pkcs7.pkcs7Decrypt(envelope);
            fail();
        } catch (SdkException e) {
            // Only the prefix is compared, since the failure reason appended after it varies.
            assertTrue(e.getMessage(), e.getMessage().startsWith(message));
        }
    }
}
