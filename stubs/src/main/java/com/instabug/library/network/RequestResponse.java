// Stand-in for the Instabug SDK (not served here): an HTTP response's code, headers and body text.
package com.instabug.library.network;

import java.util.Map;

public class RequestResponse {
    private final int responseCode;
    private final Map<String, String> headers;
    private final Object responseBody;

    RequestResponse(int responseCode, Map<String, String> headers, Object responseBody) {
        this.responseCode = responseCode;
        this.headers = headers;
        this.responseBody = responseBody;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public Object getResponseBody() {
        return responseBody;
    }
}
