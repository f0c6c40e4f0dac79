/*
 * Sends the app's HTTP requests through two stacks: request, postForm and download use
 * HttpURLConnection, while get uses an Apache HttpClient built for each call. openConnection and
 * createHttpClient both apply the 20-second timeouts and route through an HTTP proxy on port 80
 * when MiniUtils.getProxyHost returns a host; downloadFile opens its own connection without
 * either. Exceptions are printed and swallowed, so callers see failure only as a status other than
 * 200, a null body or false from download.
 */
package com.hy.util;

import android.os.Build;

import com.hy.minifetion.MiniUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public final class HttpUtil {

    /**
     * Milliseconds, used for both the connect and the read timeout in each stack.
     */
    private static int timeout = 20000;

    public static HttpResult request(String urlString, String body, Map headers) {
        HttpResult result = new HttpResult();
        HttpURLConnection connection = null;
        try {
            URL url = new URL(urlString);
            connection = openConnection(url);
            // Header keys and values are cast to String; any other type throws and is swallowed
            // like a network error, leaving status 400.
            if (headers != null) {
                Iterator entryIterator = headers.entrySet().iterator();
                while (entryIterator.hasNext()) {
                    Map.Entry entry = (Map.Entry) entryIterator.next();
                    connection.setRequestProperty((String) entry.getKey(), (String) entry.getValue());
                }
            }
            // a non-empty body turns the request into a POST
            if (body != null && body.length() > 0) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                DataOutputStream out = new DataOutputStream(connection.getOutputStream());
                // Body bytes use the platform default charset, and no Content-Type is set here, so
                // callers supply one through headers when needed.
                out.write(body.getBytes());
                out.flush();
                out.close();
            }
            result.statusCode = connection.getResponseCode();
            // Only a 200 response has its body read; any other code comes back with a null body.
            if (result.statusCode == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = connection.getInputStream();
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] b = new byte[1024];
                int len;
                while ((len = inputStream.read(b)) != -1) {
                    buffer.write(b, 0, len);
                }
                result.body = buffer.toByteArray();
                inputStream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs even after an exception, so the connection is released on every path.
            if (connection != null) {
                connection.disconnect();
            }
        }
        return result;
    }

    public static HttpResult postForm(String urlString, Map paramsMap, Map headers) {
        StringBuffer buffer = new StringBuffer();
        if (paramsMap != null) {
            Iterator entryIterator = paramsMap.entrySet().iterator();
            while (entryIterator.hasNext()) {
                Map.Entry entry = (Map.Entry) entryIterator.next();
                // Entries with null values are skipped, and values are URL-encoded but keys are
                // not; {a:"x y", b:null} becomes "a=x+y" once the trailing '&' is removed. An
                // empty or null map gives an empty body, which request sends as a GET.
                if (entry.getValue() != null) {
                    buffer.append((String) entry.getKey())
                            .append("=")
                            .append(urlEncode((String) entry.getValue()))
                            .append("&");
                }
            }
            if (buffer.length() > 0) {
                buffer.deleteCharAt(buffer.length() - 1);
            }
        }
        return request(urlString, buffer.toString(), headers);
    }

    public static String readString(InputStream in) {
        String result = null;
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "utf-8"));
            StringBuffer buffer = new StringBuffer();
            String line;
            // readLine drops line terminators, so "a\nb" comes back as "ab"; on failure null is
            // returned, and the stream is closed either way.
            while ((line = reader.readLine()) != null) {
                buffer.append(line);
            }
            reader.close();
            result = buffer.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                in.close();
            } catch (IOException e) {
            }
        }
        return result;
    }

    private static String urlEncode(String str) {
        // Null becomes the empty string; if UTF-8 were unsupported, the text would pass through
        // unencoded.
        if (str == null) {
            str = "";
        } else {
            try {
                str = URLEncoder.encode(str, "UTF-8");
            } catch (UnsupportedEncodingException ee) {
            }
        }
        return str;
    }

    public static HttpURLConnection openConnection(URL url) throws IOException {
        // Every https URL reinstalls the process-wide default SSL socket factory before the
        // connection is opened.
        if (url.getProtocol().equals("https")) {
            initSsl();
        }
        String host;
        if ((host = MiniUtils.getProxyHost()) != null) {
            // The proxy port is fixed at 80, whatever the URL's scheme.
            Proxy httpProxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, 80));
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection(httpProxy);
            urlConnection.setConnectTimeout(timeout);
            urlConnection.setReadTimeout(timeout);
            return urlConnection;
        } else {
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(timeout);
            urlConnection.setReadTimeout(timeout);
            return urlConnection;
        }
    }

    public static void initSsl() {
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            // Null key and trust managers make the context use the platform defaults, and
            // installing it as the default affects every HttpsURLConnection created afterwards.
            sc.init(null, null, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean download(String url, File file) {
        return downloadFile(url, file);
    }

    public static HttpResult get(String urlString, String parameter, Map headers) {
        HttpResult result = new HttpResult();
        HttpClient httpClient = createHttpClient();
        try {
            // The parameter string is appended as is, so the caller must already have encoded it.
            urlString = parameter != null ? urlString + '?' + parameter : urlString;
            HttpGet getMethod = new HttpGet(urlString);
            if (headers != null) {
                Iterator entryIterator = headers.entrySet().iterator();
                while (entryIterator.hasNext()) {
                    Map.Entry entry = (Map.Entry) entryIterator.next();
                    getMethod.setHeader((String) entry.getKey(), (String) entry.getValue());
                }
            }
            // Set after the caller's headers, so it replaces any Accept-Encoding they supplied;
            // the reply is unwrapped below when its Content-Encoding is gzip.
            getMethod.setHeader("Accept-Encoding", "gzip");
            HttpResponse httpResponse = httpClient.execute(getMethod);
            result.statusCode = httpResponse.getStatusLine().getStatusCode();
            if (result.statusCode == 200) {
                HttpEntity httpEntity = httpResponse.getEntity();
                // bodies of 2 MB or more are not read
                if (httpEntity.getContentLength() < 2097152L) {
                    // An unknown length reports -1 and passes the size check, so such bodies are
                    // read in full; a header name repeated in the response keeps only its last
                    // value.
                    Map headerMap = new HashMap();
                    for (Header header : httpResponse.getAllHeaders()) {
                        headerMap.put(header.getName(), header.getValue());
                    }
                    result.headers = headerMap;
                    InputStream inputStream = httpEntity.getContent();
                    Header header;
                    if ((header = httpEntity.getContentEncoding()) != null && header.getValue().equalsIgnoreCase("gzip")) {
                        inputStream = new GZIPInputStream(inputStream);
                    }
                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                    byte[] b = new byte[1024];
                    int len;
                    while ((len = inputStream.read(b)) != -1) {
                        outputStream.write(b, 0, len);
                    }
                    result.body = outputStream.toByteArray();
                    inputStream.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Shutting down the manager closes its connections; since each call builds its own
            // client, nothing is reused between calls.
            httpClient.getConnectionManager().shutdown();
        }
        return result;
    }

    public static HttpClient createHttpClient() {
        HttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, timeout);
        HttpConnectionParams.setSoTimeout(httpParams, timeout);
        HttpClient httpClient = new DefaultHttpClient(httpParams);
        String host;
        if ((host = MiniUtils.getProxyHost()) != null) {
            HttpHost httpProxy = new HttpHost(host, 80);
            // This parameter name is the Apache HttpClient default-proxy route key, set only when
            // a proxy host is configured.
            httpClient.getParams().setParameter("http.route.default-proxy", httpProxy);
        }
        return httpClient;
    }

    private static boolean downloadFile(String urlString, File file) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(urlString);
            // Opened directly rather than through openConnection, so no proxy or timeout applies
            // and initSsl is not called.
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestProperty("os", Build.VERSION.RELEASE);
            connection.setRequestProperty("v", String.valueOf(MiniUtils.getVersionCode()));
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = connection.getInputStream();
                FileOutputStream outputStream = new FileOutputStream(file);
                try {
                    byte[] b = new byte[8 * 1024];
                    int len;
                    while ((len = inputStream.read(b)) != -1) {
                        outputStream.write(b, 0, len);
                    }
                } finally {
                    outputStream.close();
                    inputStream.close();
                }
                // True only after a 200 response has been copied completely; an exception during
                // the copy returns false and leaves the partly written file in place.
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return false;
    }
}
