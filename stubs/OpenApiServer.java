/*
 * Stand-in for the open-API platform that OpenApiSdk.deal posts to, on the JDK's HTTP server. It loads
 * the server identity through the project's own PKCS7, reads a request as the SDK writes it and answers
 * with the content that it read, packed the same way (an enveloped request gets an enveloped answer).
 * Run with the single-file launcher on the project's classes and dependencies:
 *   java -cp target/classes:$(cat target/classpath.txt) stubs/OpenApiServer.java <port> target/stubs
 */
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpServer;
import com.zendanix.PKCS7;
import com.zendanix.openApi.bean.CertificateInfo;
import com.zendanix.openApi.bean.protocol.Data;
import com.zendanix.openApi.bean.protocol.DataDescription;
import com.zendanix.openApi.constants.SdkEnum;
import com.zendanix.utils.GZipUtils;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;

public class OpenApiServer {

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        Path dir = Paths.get(args[1]);
        PKCS7.getInstance().init(new CertificateInfo("changeit", Files.readAllBytes(dir.resolve("server.p12")),
                Files.readAllBytes(dir.resolve("ca.pem")), Files.readAllBytes(dir.resolve("client.cer")),
                dir.resolve("libcertstub.so").toAbsolutePath().toString()));

        ObjectMapper objectMapper = new ObjectMapper();
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/openApi", exchange -> {
            Map<String, Object> answer = new HashMap<>();
            try {
                JsonNode request = objectMapper.readTree(exchange.getRequestBody());
                if (request.path("globalInfo").path("dataExchangeId").asText().isEmpty()) {
                    throw new IllegalArgumentException("缺少数据交换流水号");
                }
                Data data = objectMapper.treeToValue(request.get("data"), Data.class);
                DataDescription description = data.getDataDescription();
                byte[] bs = Base64.decodeBase64(data.getContent());
                if ("1".equals(description.getZipCode())) {
                    bs = GZipUtils.decompress(bs);
                }
                if ("2".equals(description.getEncryptCode())) {
                    bs = PKCS7.getInstance().pkcs7Decrypt(bs);
                } else if (!"0".equals(description.getEncryptCode())) {
                    throw new IllegalArgumentException("无匹配的加密方式[" + description.getEncryptCode() + "]");
                }
                DataDescription answerDescription = new DataDescription();
                answerDescription.setEncryptCode(description.getEncryptCode());
                answer.put("returnCode", SdkEnum.Success.getCode());
                answer.put("returnMessage", SdkEnum.Success.getDescribe());
                answer.put("data", new Data(new String(bs, Data.UTF_8), answerDescription));
            } catch (Exception e) {
                answer.put("returnCode", SdkEnum.ParamCheck.getCode());
                answer.put("returnMessage", "无法读取请求：" + e);
            }
            byte[] body = objectMapper.writeValueAsBytes(answer);
            exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.out.println("开放平台替身已启动：http://localhost:" + port + "/openApi");
    }
}
