/*
 * Checks how a Data body is built: plain text becomes Base64 of UTF-8, text longer than zipSize is
 * gzipped first, an unknown encrypt code is refused, and code 2 wraps the text in a PKCS7
 * envelope.
 */
package com.zendanix.openApi.bean.protocol;

import com.zendanix.Identities;
import com.zendanix.PKCS7;
import com.zendanix.openApi.SdkException;
import com.zendanix.utils.GZipUtils;
import org.apache.commons.codec.binary.Base64;
import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class DataTest {

    @Test
    public void plainBodyIsBase64OfUtf8() throws SdkException {
        Data data = new Data("报文内容");
        assertEquals("0", data.getDataDescription().getZipCode());
        assertEquals("0", data.getDataDescription().getEncryptCode());
        assertEquals("报文内容", new String(Base64.decodeBase64(data.getContent()), Data.UTF_8));
    }

    @Test
    public void bodyOverTenKilobytesIsGzippedFirst() throws Exception {
        // ASCII, so chars and UTF-8 bytes agree: exactly zipSize stays unzipped and zipSize + 1 is
        // zipped, which puts the boundary at strictly greater.
        char[] chars = new char[Data.zipSize];
        Arrays.fill(chars, 'a');
        String limit = new String(chars);
        assertEquals("0", new Data(limit).getDataDescription().getZipCode());

        Data data = new Data(limit + "b");
        assertEquals("1", data.getDataDescription().getZipCode());
        // Undone in the reverse order of building: Base64 first, then gunzip.
        assertArrayEquals((limit + "b").getBytes(Data.UTF_8),
                GZipUtils.decompress(Base64.decodeBase64(data.getContent())));
    }

    @Test
    public void unknownEncryptCodeIsRefused() throws Exception {
        DataDescription description = new DataDescription();
        description.setEncryptCode("9");
        try {
            new Data("报文内容", description);
            fail();
        } catch (SdkException e) {
            // Only the prefix is fixed; 9 matches none of the codes 0, 1 and 2.
            assertTrue(e.getMessage(), e.getMessage().startsWith("无匹配的加密方式-->[9]"));
        }
    }

    @Test
    public void encryptCodeTwoHoldsAnEnvelope() throws Exception {
        // The constructor seals the text, so PKCS7 must be initialised beforehand; client to
        // client lets this test open the envelope itself.
        PKCS7.getInstance().init(Identities.certificateInfo("client", "client"));
        DataDescription description = new DataDescription();
        description.setEncryptCode("2");
        Data data = new Data("报文内容", description);
        assertEquals("报文内容", new String(PKCS7.getInstance().pkcs7Decrypt(Base64.decodeBase64(data.getContent())), Data.UTF_8));
    }
}
