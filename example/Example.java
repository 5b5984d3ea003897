/*
 * A client program of the SDK: sets it up with the client identity and the stand-in certificate library,
 * sends one plain and one enveloped body through OpenApiSdk.deal and prints the answers.
 *   java -cp target/classes:$(cat target/classpath.txt) example/Example.java http://localhost:8090/openApi target/stubs
 */
import com.zendanix.openApi.bean.CertificateInfo;
import com.zendanix.openApi.bean.protocol.Data;
import com.zendanix.openApi.bean.protocol.DataDescription;
import com.zendanix.openApi.bean.protocol.GlobalInfo;
import com.zendanix.openApi.service.OpenApiSdk;
import com.zendanix.openApi.service.SdkInitialize;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class Example {

    public static void main(String[] args) throws Exception {
        String url = args[0];
        Path dir = Paths.get(args[1]);

        GlobalInfo globalInfo = new GlobalInfo();
        globalInfo.setAppId("01");
        globalInfo.setVersion("v1.0");
        globalInfo.setUserName("user0001");
        globalInfo.setPassWord("password");
        globalInfo.setEnterpriseCode("E0000001");
        globalInfo.setTaxpayerId("91110000000000000X");
        SdkInitialize.getInstance().init(globalInfo, new CertificateInfo("changeit",
                Files.readAllBytes(dir.resolve("client.p12")), Files.readAllBytes(dir.resolve("ca.pem")),
                Files.readAllBytes(dir.resolve("server.cer")), dir.resolve("libcertstub.so").toAbsolutePath().toString()));

        OpenApiSdk openApiSdk = OpenApiSdk.getInstance();
        System.out.println("明文应答：" + openApiSdk.deal(url, new Data("明文报文"), "EXAMPLE0001"));

        DataDescription enveloped = new DataDescription();
        enveloped.setEncryptCode("2");
        System.out.println("信封应答：" + openApiSdk.deal(url, new Data("信封报文", enveloped), "EXAMPLE0002"));
    }
}
