/*
 * Holds the inputs that PKCS7.init registers with the native library: library path, trust chain,
 * private certificate and key, and public certificate; arrays are stored and returned by
 * reference.
 */
package com.zendanix.openApi.bean;

public class CertificateInfo {
    /**
     * 私钥字符串
     */
    private String privateKey;

    /**
     * 信任链字节
     */
    private byte[] trustChain;

    /**
     * 私钥证书字节
     */
    private byte[] privateCertificate;

    /**
     * 公钥证书字节
     */
    private byte[] publicCertificate;

    /**
     * 证书控件路径
     */
    private String dllPath;

    public String getPrivateKey() {
        return privateKey;
    }

    public void setPrivateKey(String privateKey) {
        this.privateKey = privateKey;
    }

    public byte[] getTrustChain() {
        return trustChain;
    }

    public void setTrustChain(byte[] trustChain) {
        this.trustChain = trustChain;
    }

    public byte[] getPrivateCertificate() {
        return privateCertificate;
    }

    public void setPrivateCertificate(byte[] privateCertificate) {
        this.privateCertificate = privateCertificate;
    }

    public byte[] getPublicCertificate() {
        return publicCertificate;
    }

    public void setPublicCertificate(byte[] publicCertificate) {
        this.publicCertificate = publicCertificate;
    }

    /**
     * PKCS7.init passes this to System.load, so it must be an absolute path to the library file.
     */
    public String getDllPath() {
        return dllPath;
    }

    public void setDllPath(String dllPath) {
        this.dllPath = dllPath;
    }

    public CertificateInfo() {
    }

    /**
     * Argument order differs from field order; trustChain and publicCertificate are both byte
     * arrays, so swapping them still compiles but registers the wrong data.
     */
    public CertificateInfo(String privateKey, byte[] privateCertificate, byte[] trustChain, byte[] publicCertificate, String dllPath) {
        this.privateKey = privateKey;
        this.privateCertificate = privateCertificate;
        this.trustChain = trustChain;
        this.publicCertificate = publicCertificate;
        this.dllPath = dllPath;
    }
}
