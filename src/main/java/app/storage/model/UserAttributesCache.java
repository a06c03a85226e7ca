/*
 * Holds a map of user attributes together with a long ttl and converts them to and from JSON for
 * the Cacheable contract. fromJson reads the shape {"ttl": n, "user_attributes": {...}}, and
 * toJson writes that same shape, so a toJson string can be read back by fromJson. toString writes
 * only the attribute map, without ttl.
 */
package app.storage.model;

import androidx.annotation.NonNull;

import com.instabug.library.internal.storage.cache.Cacheable;
import com.instabug.library.util.InstabugSDKLogger;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model Class for UserAttributesCache
 */
public class UserAttributesCache implements Cacheable, Serializable {
    public long ttl;
    public HashMap<String, String> userAttributes;

    public long getTtl() {
        return ttl;
    }

    public HashMap<String, String> getUserAttributes() {
        return userAttributes;
    }

    @Override
    public void fromJson(String jsonString) throws JSONException {
        JSONObject jsonObject = new JSONObject(jsonString);
        ttl = jsonObject.getLong("ttl");
        jsonObject = jsonObject.getJSONObject("user_attributes");
        Iterator<String> keys = jsonObject.keys();
        userAttributes = new HashMap<>();
        while (keys.hasNext()) {
            String key = keys.next();
            String value = jsonObject.optString(key);
            userAttributes.put(key, value);
        }
    }

    @Override
    public String toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        JSONObject attributesJsonObject = new JSONObject();
        for (Map.Entry<String, String> entry : userAttributes.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            attributesJsonObject.put(key, value);
        }
        return jsonObject.put("ttl", ttl).put("user_attributes", attributesJsonObject).toString();
    }

    @Override
    public @NonNull String toString() {

        try {
            JSONObject jsonObject = new JSONObject();
            for (Map.Entry<String, String> entry : userAttributes.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                jsonObject.put(key, value);
            }
            return jsonObject.toString();
        } catch (JSONException e) {
            InstabugSDKLogger.e(this, e.getMessage(), e);
            return "{}";

        }
    }

    /**
     * The passed map itself is kept, not a copy, so later changes to it show up in toJson and
     * toString.
     */
    public void setUserAttributes(@NonNull HashMap<String, String> newUserAttributes) {
        this.userAttributes = newUserAttributes;
    }
}
