// Stand-in for the Instabug SDK (not served here): sends a Request over HTTP (GET with the parameters
// in the query, or POST with them as a JSON object; those its endpoint's path names go in the path)
// when subscribed, on the IO scheduler, and keeps each exchange in the SDK's network log
// (NetworkLogStore). Endpoints are paths under the base address, the feedback_server_url resource
// (the feedback server stand-in stubs.feedback.FeedbackServer on this machine) unless baseUrl is set.
package com.instabug.library.network;

import android.content.Context;

import app.network.RequestExecutor;

import com.instabug.library.Instabug;
import com.instabug.library.model.NetworkLog;
import com.pellerex.algoa.R;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import storage.networklog.NetworkLogStore;

public class NetworkManager implements RequestExecutor {
    public enum RequestType {
        NORMAL
    }

    /** Overrides the feedback_server_url resource when set. */
    public static volatile String baseUrl;

    @Override
    public Observable<RequestResponse> doRequest(Request request) {
        return Observable.fromCallable(() -> perform(request)).subscribeOn(Schedulers.io());
    }

    private static RequestResponse perform(Request request) throws IOException {
        Map<String, Object> parameters = new LinkedHashMap<>(request.parameters);
        String path = baseUrl() + request.endpoint.path;
        for (String name : request.parameters.keySet()) {
            if (path.contains("{" + name + "}")) {
                path = path.replace("{" + name + "}", URLEncoder.encode(String.valueOf(parameters.remove(name)), "UTF-8"));
            }
        }
        StringBuilder url = new StringBuilder(path);
        boolean post = request.method == Request.RequestMethod.Post;
        String method = post ? "POST" : "GET";
        char separator = url.indexOf("?") < 0 ? '?' : '&';
        for (Map.Entry<String, Object> parameter : parameters.entrySet()) {
            if (post || parameter.getValue() == null) {
                continue;
            }
            url.append(separator).append(URLEncoder.encode(parameter.getKey(), "UTF-8")).append('=')
                .append(URLEncoder.encode(String.valueOf(parameter.getValue()), "UTF-8"));
            separator = '&';
        }
        NetworkLog log = new NetworkLog();
        log.setUrl(url.toString());
        log.setMethod(method);
        log.setDate(String.valueOf(System.currentTimeMillis()));
        long start = System.nanoTime();
        HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
        try {
            connection.setRequestMethod(method);
            Map<String, String> sent = new LinkedHashMap<>();
            for (Request.RequestParameter header : request.headers) {
                if (header.value != null) {
                    connection.setRequestProperty(header.key, header.value);
                    sent.put(header.key, header.value);
                }
            }
            log.setRequestHeaders(new JSONObject(sent).toString());
            if (post) {
                String json = new JSONObject(parameters).toString();
                log.setRequest(json);
                connection.setRequestProperty("Content-Type", "application/json");
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(json.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            // Header names are case-insensitive.
            Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                if (header.getKey() != null && !header.getValue().isEmpty()) {
                    headers.put(header.getKey(), header.getValue().get(0));
                }
            }
            InputStream body = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            String text = body == null ? null : read(body);
            log.setResponseCode(code);
            log.setResponseHeaders(new JSONObject(headers).toString());
            log.setResponse(text);
            return new RequestResponse(code, headers, text);
        } finally {
            connection.disconnect();
            log.setTotalDuration((System.nanoTime() - start) / 1_000_000);
            keep(log);
        }
    }

    private static String baseUrl() {
        String url = baseUrl;
        if (url != null) {
            return url;
        }
        Context context = Instabug.getApplicationContext();
        if (context == null) {
            throw new IllegalStateException("Instabug is not built");
        }
        return context.getString(R.string.feedback_server_url);
    }

    /** Kept as the SDK keeps its network log: inserted, then trimmed to NetworkLogStore's limit. */
    private static void keep(NetworkLog log) {
        if (Instabug.getApplicationContext() != null) {
            NetworkLogStore.insertLog(log);
            NetworkLogStore.trimLogs();
        }
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = stream.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
