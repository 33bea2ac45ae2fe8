/*
 * Converts text to gzip bytes through UTF-8 and back again, wrapping any IOException in a
 * RuntimeException.
 */
package kd.epm.eb.common.spread.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Gzip of UTF-8 text.
 */
public class GZIPUtils {

    public static byte[] compress(String text) {
        if (text == null) {
            return null;
        }
        try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            // The inner try closes the gzip stream before toByteArray runs, which writes the gzip
            // trailer; reading the bytes any earlier would give incomplete data.
            try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
                gzip.write(text.getBytes(StandardCharsets.UTF_8));
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new RuntimeException("gzip compress error.", e);
        }
    }

    public static String uncompressToString(byte[] bytes) {
        // An empty array returns null, like null input; compress("") never produces empty bytes,
        // because gzip output always has a header.
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        try (GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(bytes));
             ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            byte[] buffer = new byte[8192];
            int length;
            // Reads in 8 KB chunks until the stream reports its end with -1.
            while ((length = gzip.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new RuntimeException("gzip uncompress error.", e);
        }
    }
}
