// Stand-in for Shopify's Mobile Buy SDK (com.shopify.buy3) GraphCall: one Storefront operation,
// POSTed as {"operation", "args", "selection"} to http://<shopDomain>/api/graphql on a background
// thread; the reply {"data": {...}} or {"errors": [{"message"}]} becomes a typed GraphResponse.
package com.shopify.buy3;

import android.os.Handler;
import android.util.Log;

import com.shopify.graphql.support.Error;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

public class GraphCall<T> {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "GraphCall");
        thread.setDaemon(true);
        return thread;
    });

    private final GraphClient client;
    private final JSONObject body;
    private final Function<JSONObject, T> reader;

    GraphCall(GraphClient client, JSONObject body, Function<JSONObject, T> reader) {
        this.client = client;
        this.body = body;
        this.reader = reader;
    }

    public interface Callback<T> {
        void onResponse(GraphResponse<T> response);

        void onFailure(GraphError error);
    }

    public void enqueue(Callback<T> callback) {
        enqueue(callback, null, null);
    }

    /** Runs off the main thread; the callback is posted to {@code handler} when one is given. */
    public void enqueue(Callback<T> callback, Handler handler, RetryHandler retryHandler) {
        EXECUTOR.execute(() -> {
            Runnable result;
            try {
                GraphResponse<T> response = execute();
                long delay;
                for (int attempt = 0; retryHandler != null
                        && (delay = retryHandler.retryDelay(attempt, response)) >= 0; attempt++) {
                    Thread.sleep(delay);
                    response = execute();
                }
                GraphResponse<T> last = response;
                result = () -> callback.onResponse(last);
            } catch (GraphError error) {
                result = () -> callback.onFailure(error);
            } catch (InterruptedException e) {
                result = () -> callback.onFailure(new GraphError("Call interrupted", e));
            }
            if (handler != null) {
                handler.post(result);
            } else {
                result.run();
            }
        });
    }

    private GraphResponse<T> execute() throws GraphError {
        try {
            // Connects over plain http and posts this JSON description of the operation; the real
            // GraphCall sends the GraphQL query text over https.
            HttpURLConnection connection = (HttpURLConnection) new URL("http://" + client.shopDomain + "/api/graphql").openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("X-Shopify-Storefront-Access-Token", client.accessToken);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            // Every failure here, an HTTP status, a network or a parse error, becomes a plain
            // GraphError, where the real SDK throws subclasses such as GraphHttpError,
            // GraphNetworkError and GraphParseError.
            if (status != HttpURLConnection.HTTP_OK) {
                throw new GraphError("HTTP " + status + " " + connection.getResponseMessage(), null);
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
            }
            JSONObject reply = new JSONObject(bytes.toString("UTF-8"));
            List<Error> errors = new ArrayList<>();
            JSONArray errorArray = reply.optJSONArray("errors");
            for (int i = 0; errorArray != null && i < errorArray.length(); i++) {
                errors.add(new Error(errorArray.getJSONObject(i).optString("message")));
            }
            JSONObject data = reply.optJSONObject("data");
            return new GraphResponse<>(data == null ? null : reader.apply(data), errors);
        } catch (GraphError e) {
            throw e;
        } catch (Exception e) {
            Log.e("GraphCall", "Storefront call failed", e);
            throw new GraphError(String.valueOf(e.getMessage()), e);
        }
    }
}
