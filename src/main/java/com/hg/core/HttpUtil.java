/*
 * Fetches a URL with HttpURLConnection and streams the body into a file through FileUtil.write. A
 * non-2xx status and any I/O error both surface as AppException.
 */
package com.hg.core;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtil {
    /**
     * HTTP GET of url; the body is written to filePath. A status other than 2xx fails.
     */
    public static void download(String url, String filePath) throws AppException {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            try {
                int status = conn.getResponseCode();
                // Integer division keeps the hundreds digit, so 200–299 pass and 304 or 404 throw.
                if (status / 100 != 2) {
                    throw new AppException("下载" + url + "失败:HTTP " + status);
                }
                try (InputStream in = conn.getInputStream()) {
                    FileUtil.write(in, filePath);
                }
            } finally {
                // Runs after the body stream is already closed, on success and on failure alike.
                conn.disconnect();
            }
        } catch (IOException e) {
            throw new AppException("下载" + url + "失败:" + e.getMessage(), e);
        }
    }
}
