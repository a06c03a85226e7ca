/*
 * Static helpers for the user-attribute exchange: one builds the GET request, and the others turn
 * a response into a body string, parse that into a UserAttributesCache, and flatten its key/value
 * map into Notification2 records. The syncer calls them in that order along its fetch pipeline.
 */
package app.network.attributes;

import app.storage.model.Notification2;
import app.storage.model.UserAttributesCache;

import com.instabug.library.network.NetworkManager;
import com.instabug.library.network.Request;
import com.instabug.library.network.RequestResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public final class UserAttributeRequests {

    /* request builders */
    public static Request buildUserAttributesRequest(String appToken, String uuid, String email,
                                                     String hash) {
        // The stored hash goes in an If-Match header, and the token, uuid and email are added as
        // request parameters.
        return new Request(Request.Endpoint.USER_ATTRIBUTES, NetworkManager.RequestType.NORMAL)
                .setRequestMethod(Request.RequestMethod.Get)
                .addHeader(new Request.RequestParameter("If-Match", hash))
                .addParameter("application_token", appToken)
                .addParameter("uuid", uuid)
                .addParameter("email", email);
    }

    public static List<Notification2> toAttributeList(Map<String, String> map) {
        List<Notification2> attributes = new ArrayList<>();

        // One record per map entry, in the map's iteration order; an empty map yields an empty
        // list.
        for (Map.Entry<String, String> item : map.entrySet()) {
            Notification2 attr = new Notification2.Builder(item.getKey(), item.getValue())
                    .build();

            attributes.add(attr);
        }

        return attributes;
    }

    public static String extractBody(RequestResponse response) {
        // A missing response or body falls back to an empty JSON object, so parseResponse still
        // gets valid JSON.
        if (response == null || response.getResponseBody() == null) {
            return "{}";
        }

        // The cast assumes the body is a String; any other type throws ClassCastException here.
        return (String) response.getResponseBody();
    }

    public static UserAttributesCache parseResponse(String body) throws JSONException {
        UserAttributesCache cache = new UserAttributesCache();
        cache.fromJson(body);
        return cache;
    }
}
