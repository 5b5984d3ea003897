/*
 * A plain bean holding the caller's platform identity plus the per-request exchange id. It checks
 * nothing itself, so null or overlong values are accepted here and are refused only by the
 * SdkInitialize and OpenApiSdk checks that the tests exercise.
 */
package com.zendanix.openApi.bean.protocol;

/**
 * Global info sent with every request. SdkInitialize checks the first six fields; OpenApiSdk.deal
 * sets dataExchangeId.
 */
public class GlobalInfo {

    /**
     * 应用标识
     */
    private String appId;

    /**
     * 接口版本
     */
    private String version;

    /**
     * 用户名
     */
    private String userName;

    /**
     * 密码
     */
    private String passWord;

    /**
     * 数据交换请求发起方代码
     */
    private String enterpriseCode;

    /**
     * 纳税人识别号
     */
    private String taxpayerId;

    /**
     * 数据交换流水号（唯一）
     */
    private String dataExchangeId;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassWord() {
        return passWord;
    }

    public void setPassWord(String passWord) {
        this.passWord = passWord;
    }

    public String getEnterpriseCode() {
        return enterpriseCode;
    }

    public void setEnterpriseCode(String enterpriseCode) {
        this.enterpriseCode = enterpriseCode;
    }

    public String getTaxpayerId() {
        return taxpayerId;
    }

    /**
     * No length rule applies here; SdkInitialize.init refuses a 21-character value against its
     * standard length of 20.
     */
    public void setTaxpayerId(String taxpayerId) {
        this.taxpayerId = taxpayerId;
    }

    public String getDataExchangeId() {
        return dataExchangeId;
    }

    /**
     * Any value is stored; deal refuses an empty id and one of 26 characters, while the
     * 23-character ids in the tests pass.
     */
    public void setDataExchangeId(String dataExchangeId) {
        this.dataExchangeId = dataExchangeId;
    }
}
