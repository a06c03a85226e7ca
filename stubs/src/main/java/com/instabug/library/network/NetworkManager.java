// Stand-in for the Instabug SDK (not served here): sends a Request over HTTP (GET, parameters in
// the query) when subscribed, on the IO scheduler. Endpoints are paths under baseUrl, which points
// at this machine; there is no Instabug server here, so such requests fail unless one is run there.
package com.instabug.library.network;

import app.network.RequestExecutor;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NetworkManager implements RequestExecutor {
    public enum RequestType {
        NORMAL
    }

    public static volatile String baseUrl = "http://127.0.0.1:8473/api/sdk/v3";

    @Override
    public Observable<RequestResponse> doRequest(Request request) {
        return Observable.fromCallable(() -> perform(request)).subscribeOn(Schedulers.io());
    }

    private static RequestResponse perform(Request request) throws IOException {
        StringBuilder url = new StringBuilder(request.url != null ? request.url : baseUrl + request.endpoint.path);
        char separator = url.indexOf("?") < 0 ? '?' : '&';
        for (Map.Entry<String, Object> parameter : request.parameters.entrySet()) {
            url.append(separator).append(URLEncoder.encode(parameter.getKey(), "UTF-8")).append('=')
                .append(URLEncoder.encode(String.valueOf(parameter.getValue()), "UTF-8"));
            separator = '&';
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
        try {
            connection.setRequestMethod("GET");
            for (Request.RequestParameter header : request.headers) {
                if (header.value != null) {
                    connection.setRequestProperty(header.key, header.value);
                }
            }
            int code = connection.getResponseCode();
            Map<String, String> headers = new LinkedHashMap<>();
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                if (header.getKey() != null && !header.getValue().isEmpty()) {
                    headers.put(header.getKey(), header.getValue().get(0));
                }
            }
            InputStream body = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            return new RequestResponse(code, headers, body == null ? null : read(body));
        } finally {
            connection.disconnect();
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
