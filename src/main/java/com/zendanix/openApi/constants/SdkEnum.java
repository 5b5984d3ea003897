/*
 * Lists SDK result codes with descriptions; all but Success end in an arrow so SdkException can
 * append detail, and OpenApiSdk checks service replies against Success's code.
 */
package com.zendanix.openApi.constants;

public enum SdkEnum {

    Success("0000", "处理成功"),
    ParamCheck("0001", "参数错误-->"),
    CaError("0002", "证书初始化异常-->"),
    EncryptNoType("0003", "无匹配的加密方式-->"),
    ZipError("0004", "解压缩错误-->"),
    RequestError("0005", "请求服务异常-->"),
    ResponseError("0006", "服务处理不成功-->"),
    JsonError("0007", "json异常-->");


    SdkEnum(String code, String describe) {
        this.code = code;
        this.describe = describe;
    }

    String code;
    String describe;

    public String getCode() {
        return code;
    }

    public String getDescribe() {
        return describe;
    }
}
