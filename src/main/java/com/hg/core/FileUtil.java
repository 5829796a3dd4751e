/*
 * Streams bytes into a file, creating or truncating it. copy reads a source file and wraps any
 * IOException in AppException. write lets IOException through to callers such as
 * HttpUtil.download.
 */
package com.hg.core;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

public class FileUtil {
    /**
     * Byte copy of one file to another, which is replaced.
     */
    public static void copy(String from, String to) throws AppException {
        try (InputStream in = Files.newInputStream(Paths.get(from))) {
            write(in, to);
        } catch (IOException e) {
            throw new AppException("复制文件" + from + "失败:" + e.getMessage(), e);
        }
    }

    // writes the whole stream to the file
    static void write(InputStream in, String to) throws IOException {
        try (OutputStream out = new FileOutputStream(to)) {
            byte[] buf = new byte[8192];
            int n;
            // read returns -1 at end of stream. It returns 0 only for an empty buffer, which the
            // 8192-byte buffer rules out, so the loop ends exactly at end of input.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        }
    }
}
