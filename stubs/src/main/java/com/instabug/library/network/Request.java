// Stand-in for the Instabug SDK (not served here): an HTTP request to one of its endpoints (a path
// under NetworkManager's base URL, whose {name} segments take the parameter of that name), with
// headers and parameters (in the query of a GET, as a JSON object in the body of a POST).
package com.instabug.library.network;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Request {
    public enum Endpoint {
        USER_ATTRIBUTES("/users/attributes"),
        SUBMIT_ANNOUNCEMENT("/announcements/responses"),
        SURVEYS("/surveys"),
        SUBMIT_SURVEY("/surveys/responses"),
        ANNOUNCEMENTS("/announcements"),
        APP_STORE_PAGE("/store/apps/details"),
        FEATURE_REQUESTS("/feature_reqs"),
        FEATURE_REQUEST("/feature_reqs/{id}"),
        FEATURE_REQUEST_VOTE("/feature_reqs/{id}/vote");

        final String path;

        Endpoint(String path) {
            this.path = path;
        }
    }

    public enum RequestMethod {
        Get, Post
    }

    public static class RequestParameter {
        final String key;
        final String value;

        public RequestParameter(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }

    final Endpoint endpoint;
    final NetworkManager.RequestType type;
    RequestMethod method = RequestMethod.Get;
    final List<RequestParameter> headers = new ArrayList<>();
    final Map<String, Object> parameters = new LinkedHashMap<>();

    public Request(Endpoint endpoint, NetworkManager.RequestType type) {
        this.endpoint = endpoint;
        this.type = type;
    }

    public Request setRequestMethod(RequestMethod method) {
        this.method = method;
        return this;
    }

    public Request addHeader(RequestParameter header) {
        headers.add(header);
        return this;
    }

    public Request addParameter(String key, Object value) {
        parameters.put(key, value);
        return this;
    }
}
