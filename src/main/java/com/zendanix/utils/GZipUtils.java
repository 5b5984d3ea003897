/*
 * Gzips and un-gzips whole byte arrays in memory, the step DataTest shows running on a large body
 * before Base64.
 */
package com.zendanix.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GZipUtils {

    /**
     * gzip压缩
     *
     * @param data 原文字节
     * @return 压缩后的字节
     */
    public static byte[] compress(byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
            gzip.write(data);
        }
        // Read only after try-with-resources has closed the gzip stream, since close writes the
        // trailer that decompress needs.
        return out.toByteArray();
    }

    /**
     * gzip解压缩
     *
     * @param data 压缩后的字节
     * @return 原文字节
     */
    public static byte[] decompress(byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(data))) {
            byte[] buffer = new byte[4096];
            int n;
            // read gives -1 at end of stream; input that is not gzip fails earlier, in the
            // GZIPInputStream constructor, with a ZipException.
            while ((n = gzip.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
        return out.toByteArray();
    }
}
