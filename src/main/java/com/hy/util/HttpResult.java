/*
 * Holds one HTTP response for HttpUtil: status code, raw body, lazily decoded text and, from get
 * only, headers.
 */
package com.hy.util;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public final class HttpResult {
    /**
     * Stays 400 when a request fails before any response code is read.
     */
    public int statusCode = 400;
    public byte[] body;
    public String text;
    private String charset = "UTF-8";
    Map headers;

    public final String getText() {
        if (text == null && body != null) {
            try {
                // Decoded once and cached in text; once text is set, the body is not decoded
                // again.
                text = new String(body, charset);
            } catch (UnsupportedEncodingException e) {
                text = new String(body);
            }
        }
        return text;
    }

}
