package com.zendanix;

import com.zendanix.openApi.bean.CertificateInfo;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The test identities and stand-in library that stubs/build.sh makes in target/stubs.
 */
public class Identities {

    public static byte[] read(String name) throws IOException {
        return Files.readAllBytes(Paths.get("target/stubs", name));
    }

    /**
     * own 的私钥证书，对方 partner 的公钥证书
     */
    public static CertificateInfo certificateInfo(String own, String partner) throws IOException {
        return new CertificateInfo("changeit", read(own + ".p12"), read("ca.pem"), read(partner + ".cer"),
                new File("target/stubs/libcertstub.so").getAbsolutePath());
    }
}
