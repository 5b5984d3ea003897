package com.zendanix.openApi.service;

import com.zendanix.Identities;
import com.zendanix.openApi.SdkException;
import com.zendanix.openApi.bean.protocol.Data;
import com.zendanix.openApi.bean.protocol.DataDescription;
import com.sun.net.httpserver.HttpServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Runs against the stand-in platform, started as the README starts it.
 */
public class OpenApiSdkTest {

    private static Process server;

    private static String url;

    private final OpenApiSdk openApiSdk = OpenApiSdk.getInstance();

    /**
     * Binds port 0 so the system picks an unused port, then releases it for another listener; a
     * port freed this way with no listener also serves as an address that refuses connections.
     */
    private static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        int port = freePort();
        String classpath = "target/classes" + File.pathSeparator
                + new String(Files.readAllBytes(Paths.get("target/classpath.txt")), Data.UTF_8).trim();
        // Stderr goes to the test output; stdout stays piped so its first line can be read as the
        // start signal.
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", classpath,
                "stubs/OpenApiServer.java", String.valueOf(port), "target/stubs")
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        // 启动完成后打印一行
        new BufferedReader(new InputStreamReader(server.getInputStream(), Data.UTF_8)).readLine();
        // Reached only once the readLine above returns the stub's start line, so the server is
        // already listening.
        url = "http://localhost:" + port + "/openApi";
        // The client private key paired with the server's certificate, so envelopes that deal
        // sends can be opened by the stub; this must run before any test calls deal.
        SdkInitialize.getInstance().init(SdkInitializeTest.globalInfo(), Identities.certificateInfo("client", "server"));
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
    }

    @Test
    public void dealReturnsTheTextItSentPlainAndEnveloped() throws Exception {
        assertEquals("明文报文", openApiSdk.deal(url, new Data("明文报文"), "20261216000000000000001"));

        // '信' is three bytes in UTF-8, so zipSize of them exceed the zip size and this body is
        // gzipped as well as enveloped, in the request and in the stub's answer.
        char[] chars = new char[Data.zipSize];
        Arrays.fill(chars, '信');
        String large = new String(chars);
        DataDescription enveloped = new DataDescription();
        enveloped.setEncryptCode("2");
        assertEquals(large, openApiSdk.deal(url, new Data(large, enveloped), "20261216000000000000002"));
    }

    @Test
    public void concurrentDealsEachSendTheirOwnExchangeId() throws Exception {
        // 应答的returnMessage是请求里的数据交换流水号
        HttpServer echo = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        // Answers every call with a non-success code and the request's dataExchangeId as the
        // message, so deal throws and each message shows which id that call sent.
        echo.createContext("/", exchange -> {
            byte[] answer = ("{\"returnCode\":\"0001\",\"returnMessage\":\"" + OpenApiSdk.objectMapper
                    .readTree(exchange.getRequestBody()).findValue("dataExchangeId").asText() + "\"}").getBytes(Data.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        echo.start();
        String echoUrl = "http://localhost:" + echo.getAddress().getPort() + "/";
        Data data = new Data("报文");
        // 400 calls on 8 threads share one Data object; each future must report exactly its own
        // id, so no call may see another's id.
        ExecutorService threads = Executors.newFixedThreadPool(8);
        List<Future<String>> refusals = new ArrayList<>();
        for (int i = 0; i < 400; i++) {
            String dataExchangeId = String.valueOf(i);
            refusals.add(threads.submit(() -> {
                try {
                    return openApiSdk.deal(echoUrl, data, dataExchangeId);
                } catch (SdkException e) {
                    return e.getMessage();
                }
            }));
        }
        try {
            for (int i = 0; i < refusals.size(); i++) {
                assertEquals("服务处理不成功-->" + i, refusals.get(i).get());
            }
        } finally {
            threads.shutdown();
            echo.stop(0);
        }
    }

    @Test
    public void unreadableBodyAndBadExchangeIdAreRefused() throws Exception {
        // Claims gzip on a body that isn't gzipped, so the stub's decompress throws and its
        // non-success answer reaches the caller with the ZipException in the message.
        Data notGzip = new Data("报文");
        notGzip.getDataDescription().setZipCode("1");
        assertRefused(notGzip, "20261216000000000000003", "服务处理不成功-->无法读取请求：java.util.zip.ZipException");
        // Refused by the SDK's own check: an empty id fails the non-empty rule, and 26 characters
        // fail the length rule that the 23-character ids above pass.
        assertRefused(new Data("报文"), "", "参数错误-->数据交换流水号（唯一）非空校验失败");
        assertRefused(new Data("报文"), "20261216000000000000000004", "参数错误-->数据交换流水号（唯一）长度校验失败");
    }

    @Test
    public void requestRefusesAnotherStatusAndNoAnswer() throws Exception {
        try {
            openApiSdk.request(url.replace("/openApi", "/other"), "{}");
            fail();
        } catch (SdkException e) {
            assertEquals("请求服务异常-->请求状态为404", e.getMessage());
        }
        try {
            // Nothing listens on a freshly released port, so the connection fails; only the prefix
            // is fixed because the cause text varies.
            openApiSdk.request("http://localhost:" + freePort() + "/openApi", "{}");
            fail();
        } catch (SdkException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("请求服务异常-->"));
        }
    }

    @Test
    public void requestClosesItsConnection() throws Exception {
        try (ServerSocket listener = new ServerSocket(0)) {
            FutureTask<Void> closedByClient = new FutureTask<>(() -> {
                // Sends a complete response without reading the request, then reads until the
                // client closes; the 5 second timeout makes a connection left open fail get()
                // below.
                try (Socket connection = listener.accept()) {
                    connection.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 2\r\n\r\n{}".getBytes(Data.UTF_8));
                    connection.setSoTimeout(5000);
                    InputStream in = connection.getInputStream();
                    while (in.read() != -1) {
                    }
                    return null;
                }
            });
            new Thread(closedByClient).start();
            assertEquals("{}", openApiSdk.request("http://localhost:" + listener.getLocalPort() + "/openApi", "{}"));
            // 连接一直未关闭时抛出SocketTimeoutException
            closedByClient.get();
        }
    }

    private void assertRefused(Data data, String dataExchangeId, String message) {
        try {
            openApiSdk.deal(url, data, dataExchangeId);
            fail();
        } catch (SdkException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith(message));
        }
    }
}
