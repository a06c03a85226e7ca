// Stand-in for the Instabug SDK (not served here): one logged network request and its response.
package com.instabug.library.model;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkLog {
    private String url;
    private String request;
    private String method;
    private String response;
    private int responseCode;
    private String date;
    private String requestHeaders;
    private String responseHeaders;
    private long totalDuration;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getRequest() {
        return request;
    }

    public void setRequest(String request) {
        this.request = request;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getRequestHeaders() {
        return requestHeaders;
    }

    public void setRequestHeaders(String requestHeaders) {
        this.requestHeaders = requestHeaders;
    }

    public String getResponseHeaders() {
        return responseHeaders;
    }

    public void setResponseHeaders(String responseHeaders) {
        this.responseHeaders = responseHeaders;
    }

    public long getTotalDuration() {
        return totalDuration;
    }

    public void setTotalDuration(long totalDuration) {
        this.totalDuration = totalDuration;
    }

    public JSONObject toJsonObject() throws JSONException {
        return new JSONObject()
            .put("url", url)
            .put("request", request)
            .put("method", method)
            .put("response", response)
            .put("status", responseCode)
            .put("date", date)
            .put("headers", requestHeaders)
            .put("response_headers", responseHeaders)
            .put("response_time", totalDuration);
    }
}
