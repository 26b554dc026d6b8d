/*
 * Sends one HTTP request per call and returns the reply as a JSONObject. getJson and postJson both
 * go through request. It switches to POST only when a body is given and otherwise leaves the
 * connection's default method, GET.
 */
package com.qualaro.robin.parser;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Blocking JSON requests over HttpURLConnection; must not run on the main thread. Every failure
 * (bad URL, network, status other than 200/201, a reply that is not a JSON object) returns null.
 */
public class JsonHttpClient {

    public static JSONObject getJson(String url) {
        return request(url, null);
    }

    public static JSONObject postJson(String url, JSONObject body) {
        return request(url, body);
    }

    private static JSONObject request(String url, JSONObject body) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Connecting gives up after 30 seconds and reading after 60. Either timeout ends in
            // the catch below and a null result.
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(60000);
            connection.setRequestProperty("Accept", "application/json");
            if (body != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                // The body is written and closed before getResponseCode, which is the call that
                // completes the request and waits for the status.
                OutputStream out = connection.getOutputStream();
                out.write(body.toString().getBytes("UTF-8"));
                out.close();
            }
            int responseCode = connection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK && responseCode != HttpURLConnection.HTTP_CREATED) {
                Log.e("JsonHttpClient", url + " returned " + responseCode);
                return null;
            }
            BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            StringBuilder buffer = new StringBuilder();
            String line;
            while ((line = in.readLine()) != null) {
                // readLine drops line endings, so a newline is put back after each line.
                buffer.append(line).append('\n');
            }
            in.close();
            // Callers read named keys, so only a JSON object is a usable reply.
            return new JSONObject(buffer.toString());
        }
        catch (Exception e) {
            Log.e("JsonHttpClient", "Request failed: " + url + " " + e);
            return null;
        }
        finally {
            // Runs on every path, including the early null return for a bad status, so each opened
            // connection is released.
            if (connection != null) connection.disconnect();
        }
    }
}
