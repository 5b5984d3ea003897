/*
 * Checks SdkInitialize.init: the identity fields are validated, a failing call leaves the stored
 * info as it was, and init with certificates loads the PKCS7 identity and refuses a wrong key
 * password.
 */
package com.zendanix.openApi.service;

import com.zendanix.Identities;
import com.zendanix.PKCS7;
import com.zendanix.openApi.SdkException;
import com.zendanix.openApi.bean.CertificateInfo;
import com.zendanix.openApi.bean.protocol.GlobalInfo;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class SdkInitializeTest {

    /**
     * Shared fixture whose values pass every check; package-private so that OpenApiSdkTest reuses
     * it.
     */
    static GlobalInfo globalInfo() {
        GlobalInfo globalInfo = new GlobalInfo();
        globalInfo.setAppId("01");
        globalInfo.setVersion("v1.0");
        globalInfo.setUserName("user0001");
        globalInfo.setPassWord("password");
        globalInfo.setEnterpriseCode("E0000001");
        globalInfo.setTaxpayerId("91110000000000000X");
        return globalInfo;
    }

    @Test
    public void initChecksEveryFieldAndKeepsTheEarlierInfoOnFailure() throws SdkException {
        SdkInitialize sdkInitialize = SdkInitialize.getInstance();
        GlobalInfo valid = globalInfo();
        sdkInitialize.init(valid);
        // The very object passed in is kept, not a copy.
        assertSame(valid, sdkInitialize.globalInfo);

        GlobalInfo tooLong = globalInfo();
        // 21 characters, one over the standard length of 20 named in the message.
        tooLong.setTaxpayerId("123456789012345678901");
        try {
            sdkInitialize.init(tooLong);
            fail();
        } catch (SdkException e) {
            assertEquals("参数错误-->纳税人识别号长度校验失败，标准长度为20实际长度为21", e.getMessage());
        }
        GlobalInfo missing = globalInfo();
        missing.setAppId(null);
        try {
            sdkInitialize.init(missing);
            fail();
        } catch (SdkException e) {
            assertEquals("参数错误-->应用标识非空校验失败", e.getMessage());
        }
        // Both failed calls left the earlier valid info in place, so init validates before it
        // stores.
        assertSame(valid, sdkInitialize.globalInfo);
    }

    @Test
    public void initWithCertificatesLoadsTheLibraryAndRefusesAWrongPassword() throws Exception {
        CertificateInfo wrongPassword = Identities.certificateInfo("client", "server");
        // A wrong password for the .p12, so loading the private key fails.
        wrongPassword.setPrivateKey("wrong");
        try {
            SdkInitialize.getInstance().init(globalInfo(), wrongPassword);
            fail();
        } catch (SdkException e) {
            assertEquals("证书初始化异常-->注入解密私钥证书失败！！！", e.getMessage());
        }
        // A correct call afterwards still succeeds and marks the PKCS7 singleton initialised.
        SdkInitialize.getInstance().init(globalInfo(), Identities.certificateInfo("client", "server"));
        assertTrue(PKCS7.getInstance().isInit());
    }
}
