/*
 * Checked exception carrying an SdkEnum code; its message is the enum's description with any extra
 * detail appended, for example ParamCheck plus a field message.
 */
package com.zendanix.openApi;

import com.zendanix.openApi.constants.SdkEnum;

public class SdkException extends Exception {
    private String code;
    private String msg;

    public SdkException(SdkEnum sdkEnum) {
        super(sdkEnum.getDescribe());
        this.code = sdkEnum.getCode();
        this.msg = sdkEnum.getDescribe();
    }

    public SdkException(SdkEnum sdkEnum, String des) {
        super(sdkEnum.getDescribe() + des);
        this.code = sdkEnum.getCode();
        this.msg = sdkEnum.getDescribe() + des;
    }
}
