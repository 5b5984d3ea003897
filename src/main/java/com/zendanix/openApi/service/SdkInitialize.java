/*
 * Holds the process-wide settings the SDK needs before any request: the global authentication info
 * that OpenApiSdk sends with each call and, optionally, certificates registered with the native
 * PKCS7 library. One of the init methods has to run before OpenApiSdk.deal.
 */
package com.zendanix.openApi.service;

import com.zendanix.PKCS7;
import com.zendanix.openApi.SdkException;
import com.zendanix.openApi.bean.CertificateInfo;
import com.zendanix.openApi.bean.protocol.GlobalInfo;
import com.zendanix.openApi.constants.SdkEnum;
import com.zendanix.utils.CheckUtils;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SdkInitialize {

    protected static SdkInitialize sdkInitialize = new SdkInitialize();

    public static SdkInitialize getInstance() {
        return sdkInitialize;
    }

    private static Logger logger = LoggerFactory.getLogger(SdkInitialize.class);

    /**
     * 全局认证信息
     */
    protected GlobalInfo globalInfo;

    /**
     * 证书信息
     */
    protected CertificateInfo certificateInfo;

    /**
     * 无证书SDK初始化
     */
    public void init(GlobalInfo globalInfo) throws SdkException {
        try {
            CheckUtils.paramCheck(globalInfo.getAppId(), true, 2, "应用标识");
            CheckUtils.paramCheck(globalInfo.getVersion(), true, 4, "接口版本");
            CheckUtils.paramCheck(globalInfo.getUserName(), true, 8, "用户名");
            CheckUtils.paramCheck(globalInfo.getPassWord(), true, 34, "密码");
            CheckUtils.paramCheck(globalInfo.getEnterpriseCode(), true, 8, "数据交换请求发起方代码");
            CheckUtils.paramCheck(globalInfo.getTaxpayerId(), true, 20, "纳税人识别号");
            // Assigned only after all six checks pass, so a rejected GlobalInfo leaves any earlier
            // one in place.
            this.globalInfo = globalInfo;
        } catch (IOException e) {
            throw new SdkException(SdkEnum.ParamCheck, e.getMessage());
        }

    }

    /**
     * 需要证书SDK初始化
     *
     * @param globalInfo      全局认证信息
     * @param certificateInfo 证书信息
     */
    public void init(GlobalInfo globalInfo, CertificateInfo certificateInfo) throws SdkException {
        // The global info is stored first, so it stays set even if the certificate steps below
        // fail.
        init(globalInfo);

        // With a null certificateInfo only the global info is set and the native library is not
        // loaded.
        if (certificateInfo != null) {

            try {
                CheckUtils.paramCheck(certificateInfo.getDllPath(), true, 0, "证书控件路径为空");
                CheckUtils.paramCheck(certificateInfo.getPrivateKey(), true, 0, "证书密钥为空");
                CheckUtils.paramCheck(certificateInfo.getPrivateCertificate(), "私钥证书");
                CheckUtils.paramCheck(certificateInfo.getPublicCertificate(), "公钥证书");


                // An SdkException from a rejected registration passes through unchanged; only
                // IOException is turned into ParamCheck.
                PKCS7.getInstance().init(certificateInfo);


            } catch (IOException e) {
                throw new SdkException(SdkEnum.ParamCheck, e.getMessage());
            }
        }
    }

}
