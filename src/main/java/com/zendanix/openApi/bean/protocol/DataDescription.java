package com.zendanix.openApi.bean.protocol;

import java.io.Serializable;

/**
 * Describes a Data body: encryptCode 0 plain, 1 3DES, 2 PKCS7 envelope; zipCode "1" when gzip ran
 * before Base64, else "0". A new description is not encrypted.
 */
public class DataDescription implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 加密方式
     */
    private String encryptCode = "0";

    /**
     * 压缩标识
     */
    private String zipCode;

    public String getEncryptCode() {
        return encryptCode;
    }

    public void setEncryptCode(String encryptCode) {
        this.encryptCode = encryptCode;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }
}
