/*
 * Sends a Data body to the service and returns the decoded reply text. deal validates the exchange
 * id, stamps it on the global info set up by SdkInitialize, wraps both as JSON under globalInfo
 * and data, and posts it through request. A reply whose returnCode is 0000 has its data node read
 * back as Data and passed to parseData, which Base64-decodes, gunzips when zipCode is 1, then
 * decrypts by encryptCode; any other code becomes a ResponseError. JSON, HTTP, compression and
 * parameter failures all surface as SdkException with the matching SdkEnum.
 */
package com.zendanix.openApi.service;

import com.zendanix.PKCS7;
import com.zendanix.openApi.SdkException;
import com.zendanix.openApi.bean.protocol.Data;
import com.zendanix.openApi.bean.protocol.DataDescription;
import com.zendanix.openApi.constants.SdkEnum;
import com.zendanix.utils.CheckUtils;
import com.zendanix.utils.GZipUtils;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.HttpClientUtils;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OpenApiSdk {

    protected static OpenApiSdk openApiSdk = new OpenApiSdk();

    /**
     * Shared by all calls; Jackson allows concurrent use of one mapper as long as it is not
     * reconfigured, and it never is here.
     */
    protected static ObjectMapper objectMapper = new ObjectMapper();

    public static OpenApiSdk getInstance() {
        return openApiSdk;
    }

    private static Logger logger = LoggerFactory.getLogger(OpenApiSdk.class);


    /**
     * 引入SdkInitialize
     */
    protected SdkInitialize sdkInitialize = SdkInitialize.getInstance();


    /**
     * 数据交换接口处理
     *
     * @param url               请求链接
     * @param data              发送内容
     * @param dataExchangeId    数据交换流水号
     * @throws SdkException
     */
    public String deal(String url, Data data, String dataExchangeId) throws SdkException {

        try {
            // The IOException that CheckUtils reports is rethrown as a ParamCheck error carrying
            // its message.
            CheckUtils.paramCheck(dataExchangeId, true, 25, "数据交换流水号（唯一）");
        } catch (IOException e) {
            throw new SdkException(SdkEnum.ParamCheck, e.getMessage());
        }

        // Requires SdkInitialize.init to have been called first; until then globalInfo is null.
        // The id is set and the global info copied under one lock, so a concurrent call can't
        // change the id that this request carries.
        JsonNode globalInfo;
        synchronized (sdkInitialize) {
            // This writes into the GlobalInfo object the caller passed to SdkInitialize.init,
            // since that reference is stored rather than copied.
            sdkInitialize.globalInfo.setDataExchangeId(dataExchangeId);
            globalInfo = objectMapper.valueToTree(sdkInitialize.globalInfo);
        }

        // 构建报文
        Map<String, Object> map = new HashMap<>();
        map.put("globalInfo", globalInfo);
        // Jackson serializes Data through its getters, so the body carries dataDescription and
        // content.
        map.put("data", data);

        JsonNode node;
        try {
            String resp = request(url,objectMapper.writeValueAsString(map));
            node = objectMapper.readTree(resp);
        } catch (IOException e) {
            logger.error("json异常", e);
            throw new SdkException(SdkEnum.JsonError, e.getMessage());
        }

        // findValue searches the whole reply tree and takes the first field named returnCode at
        // any depth.
        if ("0000".equals(node.findValue("returnCode").asText())) {
            // toString re-serializes the data node as JSON text, which is then read back as a
            // Data. Without a data node dataStr is null and deal returns null.
            String dataStr = Objects.toString(node.findValue("data"), null);

            if (dataStr != null) {

                try {
                    // The parameter is reused to hold the reply body; the request's Data is not
                    // needed past this point.
                    data = objectMapper.readValue(dataStr, Data.class);
                } catch (IOException e) {
                    throw new SdkException(SdkEnum.JsonError, e.getMessage());
                }

                String content = data.getContent();

                // A reply with no content is returned as null without decoding.
                if (content != null) {
                    content = parseData(data);
                }

                return content;
            }
        }else{
            // returnMessage is looked up the same way, at any depth, and becomes the ResponseError
            // detail.
            String respMsg = node.findValue("returnMessage").asText();
            logger.error("服务处理不成功，失败原因为：{}",respMsg);
            throw new SdkException(SdkEnum.ResponseError,respMsg);
        }
        return null;
    }

    private String parseData(Data data) throws SdkException {
        DataDescription dataDescription = data.getDataDescription();
        byte[] bs = null;
        // Mirrors Data.base64Content: Base64 is always decoded, gunzip runs only when zipCode is
        // exactly 1, so any other value, null included, is treated as uncompressed.
        if ("1".equals(dataDescription.getZipCode())) {
            try {
                bs = GZipUtils.decompress(Base64.decodeBase64(data.getContent()));
            } catch (IOException e) {
                logger.error("解压缩出问题；异常信息为：{}", e.getMessage());
                throw new SdkException(SdkEnum.ZipError, "解压缩出问题；" + e.getMessage());
            }
        }else {
            bs = Base64.decodeBase64(data.getContent());
        }

        String content ;
        // Decryption runs after decompression because Data compresses the already enveloped bytes;
        // a non-numeric code throws NumberFormatException.
        int encryptCode = Integer.parseInt( dataDescription.getEncryptCode());
        switch (encryptCode) {
            case 0:{
                content = new String(bs,Data.UTF_8);
                break;
            }
            case 1:{
                content = threeDES(bs);
                break;
            }
            case 2:{
                content = ca(bs);
                break;
            }
            default:
                throw new SdkException(SdkEnum.EncryptNoType, "[" + dataDescription.getEncryptCode() + "]");
        }

        return content;
    }

    private String ca(byte[] bs) throws SdkException {
        // Needs PKCS7 to have been initialized with certificates; a failed unpack surfaces as
        // ParamCheck with the native error code.
        return new String(PKCS7.getInstance().pkcs7Decrypt(bs),Data.UTF_8);
    }

    private String threeDES(byte[] bs) {
        // 暂未实现
        return null;
    }

    /**
     * 发起请求
     *
     * @param url       请求链接
     * @param paramJson 请求的json数据
     * @return 返回json字符串
     */
    public String request(String url,String paramJson) throws SdkException {

        logger.debug("请求链接为：{},请求数据为：{}", url, paramJson);

        // A new default client is created for every call, and closed with its response before the
        // call returns, which also closes the connection.
        CloseableHttpClient httpClient = HttpClients.createDefault();

        HttpPost post = new HttpPost(url);
        StringEntity entity = new StringEntity(paramJson, Data.UTF_8);
        entity.setContentType("application/json");
        post.setEntity(entity);

        CloseableHttpResponse response = null;
        try {
            try {
                // Any transport failure, such as a refused connection or a timeout, becomes a
                // RequestError.
                response = httpClient.execute(post);
            } catch (IOException e) {
                throw new SdkException(SdkEnum.RequestError, e.getMessage());
            }

            int statusCode = response.getStatusLine().getStatusCode();
            String resp = null;
            // Only status 200 counts as success; a 500 reply, for example, throws RequestError
            // with the status in its message and its body is never read.
            if(HttpStatus.SC_OK == statusCode){
                HttpEntity httpEntity = response.getEntity();
                try {
                    resp = EntityUtils.toString(httpEntity);
                } catch (IOException e) {
                    throw new SdkException(SdkEnum.RequestError, "无法从httpEntity获取响应数据，原因为：" + e.getMessage());
                }
                logger.debug("响应json为：{}", resp);
                return resp;

            }else{
                throw new SdkException(SdkEnum.RequestError, "请求状态为"+statusCode);
            }
        } finally {
            // Runs on every exit path; response is still null when execute failed, and
            // closeQuietly suppresses errors raised while closing.
            HttpClientUtils.closeQuietly(response);
            HttpClientUtils.closeQuietly(httpClient);
        }

    }
}
