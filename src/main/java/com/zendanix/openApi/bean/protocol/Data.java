/*
 * Builds a request body: text becomes UTF-8 bytes, is optionally CA-enveloped through the shared
 * PKCS7 instance, then is gzipped when longer than zipSize and Base64 encoded into content. The
 * DataDescription records the encryption code and whether compression was applied, and
 * OpenApiSdk.parseData undoes the steps in reverse order, decompressing before decrypting.
 */
package com.zendanix.openApi.bean.protocol;

import com.zendanix.PKCS7;
import com.zendanix.openApi.SdkException;
import com.zendanix.openApi.constants.SdkEnum;
import com.zendanix.utils.GZipUtils;

import java.io.IOException;
import java.io.Serializable;
import java.nio.charset.Charset;

import org.apache.commons.codec.binary.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Data implements Serializable {

    private static Logger logger = LoggerFactory.getLogger(Data.class);

    public static Charset UTF_8 = Charset.forName("UTF-8");

    private static final long serialVersionUID = 1L;

    /**
     * 文件大小判定最大值 10k
     */
    public static int zipSize = 10240;

    /**
     * 报文体加密描述
     */
    private DataDescription dataDescription;

    /**
     * 报文加密内容
     */
    private String content;

    public String getContent() {
        return content;
    }

    public DataDescription getDataDescription() {
        return dataDescription;
    }

    public void setDataDescription(DataDescription dataDescription) {
        this.dataDescription = dataDescription;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Data() {
    }

    /**
     * 默认加密
     */
    public Data(String content) throws SdkException {
        // Must be set before base64Content, which writes the zip flag into it.
        this.dataDescription = new DataDescription();
        base64Content(content.getBytes(UTF_8));
    }

    public Data(String content, DataDescription dataDescription) throws IOException, SdkException {
        this.dataDescription = dataDescription;

        // A non-numeric code throws NumberFormatException before any case is reached.
        int encryptCode = Integer.parseInt(dataDescription.getEncryptCode());
        switch (encryptCode) {
            // 不加密
            case 0:
                byte[] bs = content.getBytes(UTF_8);
                base64Content(bs);
                break;
            // 3DES
            case 1:
                threeDES(content);
                break;
            // ca
            case 2:
                ca(content);
                break;
            default:
                throw new SdkException(SdkEnum.EncryptNoType, "[" + dataDescription.getEncryptCode() + "]");
        }
    }


    /**
     * 判断文件是否需要压缩并压缩 并转化为Base64格式
     *
     * @throws SdkException 压缩失败
     */
    private void base64Content(byte[] bs) throws SdkException {
        // 0-n 是否压缩
        if (bs.length > Data.zipSize) {
            this.dataDescription.setZipCode("1");
            // 压缩并转Base64
            try {
                // Only this branch can fail; an IOException from gzip becomes a ZipError.
                this.content = new String(Base64.encodeBase64(GZipUtils.compress(bs)), UTF_8);
            } catch (IOException e) {
                throw new SdkException(SdkEnum.ZipError, e.getMessage());
            }
        } else {
            this.dataDescription.setZipCode("0");
            this.content = new String(Base64.encodeBase64(bs), UTF_8);

        }
    }


    /**
     * 3des加密
     */
    private void threeDES(String content) {
        // 暂未实现
    }

    /**
     * ca加密
     */
    private void ca(String content) throws SdkException {
        // Compression is decided on the enveloped bytes, not the plaintext, so the size check
        // applies to the ciphertext length.
        base64Content(PKCS7.getInstance().pkcs7Encrypt(content.getBytes(UTF_8)));
    }

    /**
     * 解析内容
     */
    public String parse() {
        // 暂未实现
        return null;
    }



}
