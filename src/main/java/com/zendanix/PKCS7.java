/*
 * Wraps a native certificate library that signs, envelopes and opens PKCS7 messages. init loads
 * the library from the configured path and registers the trust chain and key material through
 * static native calls; the native methods can only be used once that load has happened.
 * pkcs7Encrypt sends content together with the public certificate kept by init, and pkcs7Decrypt
 * returns the plaintext held in the object that the native unpack builds. The shared instance from
 * getInstance holds that public certificate and the init flag.
 */
package com.zendanix;

import com.zendanix.openApi.SdkException;
import com.zendanix.openApi.bean.CertificateInfo;
import com.zendanix.openApi.constants.SdkEnum;

import java.io.IOException;
import java.nio.charset.Charset;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class PKCS7 {
    private static Logger LOGGER = LoggerFactory.getLogger(PKCS7.class);

    /**
     * Shared instance used by Data and OpenApiSdk; init on it supplies the certificate that every
     * later pkcs7Encrypt call sends.
     */
    protected static PKCS7 pkcs7 = new PKCS7();

    public static PKCS7 getInstance() {
        return pkcs7;
    }


    /**
     * 此接口集合为Java与证书控件库的交互接口
     *
     * @param trustChain 信任链
     * @return 注册结果
     */
    public static native boolean setTrusts(String trustChain);

    public static native boolean setDecryptPfx(byte[] privateCertificate,
                                               String privateKey);

    public static native boolean setSignedPfx(byte[] privateCertificate,
                                              String privateKey);

    /**
     * 数字签名 - 信封保密
     *
     * @param publicCertificate String 证书BASE64
     * @param content           传输内容
     * @return bytes
     */
    public static synchronized native byte[] signedAndEnveloped(
            String publicCertificate, byte[] content);

    /**
     * Being static synchronized, this and signedAndEnveloped both lock on PKCS7.class, so they
     * never run at the same time; a null result means failure, and getLastError gives its code.
     */
    public static synchronized native PKCS7 unpack(byte[] encryptBytes);

    public native static int getLastError();

    protected boolean initFlag = false;


    public void init(CertificateInfo certificateInfo) throws IOException, SdkException {
        // System.load needs an absolute path, and until it succeeds every native method here fails
        // with UnsatisfiedLinkError.
        System.load(certificateInfo.getDllPath());

        // Registration runs in this order: trust chain, then the decrypt key, then the signing
        // key. The first rejected step throws and leaves initFlag false.
        if (!PKCS7.setTrusts(new String(certificateInfo.getTrustChain()))) {
            LOGGER.error("注入证书信任链失败！！！");
            throw new SdkException(SdkEnum.CaError, "注入证书信任链失败！！！");
        }
        // The decrypt and the signing registrations are given the same private certificate and
        // key.
        if (!PKCS7.setDecryptPfx(certificateInfo.getPrivateCertificate(),
                certificateInfo.getPrivateKey())) {
            LOGGER.error("注入解密私钥证书失败！！！");
            throw new SdkException(SdkEnum.CaError, "注入解密私钥证书失败！！！");
        }
        if (!PKCS7.setSignedPfx(certificateInfo.getPrivateCertificate(),
                certificateInfo.getPrivateKey())) {
            LOGGER.error("注入签名私钥证书失败！！！");
            throw new SdkException(SdkEnum.CaError, "注入签名私钥证书失败！！！");
        }

        // Reached only after all three registrations succeed, so a failed init leaves any earlier
        // certificate and flag as they were.
        this.publicCertificate = new String(certificateInfo.getPublicCertificate(), Charset.forName("UTF-8"));

        initFlag = true;

    }

    public boolean isInit() {
        return initFlag;
    }

    /**
     * 公钥证书（base64）
     */
    protected String publicCertificate;

    /**
     * 加密方法 信封保密
     *
     * @param content 原文字节
     * @return CA加密后的字节数组
     */
    public byte[] pkcs7Encrypt(byte[] content) throws SdkException {
        if (content.length == 0) {
            throw new SdkException(SdkEnum.ParamCheck, "待加密的内容，长度为0，不可用");
        }
        return PKCS7.signedAndEnveloped(publicCertificate, content);
    }

    /**
     * 解密方法
     *
     * @param encryptBytes 密文数组
     * @return 解密后的原文字节
     */

    public byte[] pkcs7Decrypt(byte[] encryptBytes) throws SdkException {
        if (encryptBytes == null) {
            throw new SdkException(SdkEnum.ParamCheck, "传入参数密文为NULL,不可用");
        }
        PKCS7 pkcs7 = PKCS7.unpack(encryptBytes);
        if (pkcs7 == null) {
            throw new SdkException(SdkEnum.ParamCheck, "解密验签失败，失败原因为：" + PKCS7.getLastError());
        }
        return pkcs7.data;
    }

    public PKCS7() {
    }

    /**
     * 原文字节
     */
    private byte[] data;
    /**
     * 签名证书base64
     */
    private String sigCert;
    /**
     * 签名证书串号
     */
    private String serial;
    /**
     * 签名证书主题
     */
    private String subject;

}
