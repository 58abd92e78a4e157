/*
 * Makes one blocking HTTP request per call against a base URL and reports the status and body
 * through a two-method callback. The base comes from a system property, with a built-in fallback.
 * Callers run it off the UI thread, as SendAppToken does from doInBackground.
 */
package com.velravik.piccam.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP calls to the catalog server, run on the calling thread.
 */
public class CallAPI {
    /**
     * path is appended as is, so the base keeps its trailing slash.
     */
    public static String baseUrl = System.getProperty("piccam.catalog", "http://127.0.0.1:8808/");

    public interface ResultCallBack {
        void onSuccess(int code, String response);

        void onError(int code, String response);
    }

    /** params is a form-encoded string: the query of a GET, the body of a POST. */
    public static void callApi(String params, String path, boolean post, ResultCallBack cb) {
        // Stays -1 when the connection fails before a status arrives; onError then gets -1 and the
        // exception message.
        int code = -1;
        try {
            String url = baseUrl + path;
            // Only a GET carries params in the URL, and an empty string adds no "?". E.g. params
            // "a=1" with path "list" gives base + "list?a=1".
            if (!post && params.length() > 0) {
                url += "?" + params;
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            if (post) {
                connection.setRequestMethod("POST");
                // setDoOutput must come before getOutputStream so the connection accepts a request
                // body.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(params.getBytes("UTF-8"));
                out.close();
            }
            code = connection.getResponseCode();
            // Any 2xx status counts as success; every other status goes to onError together with
            // the error body.
            if (code >= 200 && code < 300) {
                cb.onSuccess(code, read(connection.getInputStream()));
            } else {
                cb.onError(code, read(connection.getErrorStream()));
            }
            connection.disconnect();
        } catch (IOException e) {
            cb.onError(code, e.getMessage());
        }
    }

    private static String read(InputStream in) throws IOException {
        // getErrorStream can return null when there is no body, and that reads as an empty
        // response.
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        // Reads 4 KB chunks until end of stream and decodes the whole body as UTF-8 once. A
        // multi-byte character split across two chunks therefore still decodes correctly.
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toString("UTF-8");
    }
}
