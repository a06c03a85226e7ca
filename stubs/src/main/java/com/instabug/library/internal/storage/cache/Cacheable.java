// Stand-in for the Instabug SDK (not served here): a value its caches store as JSON text.
package com.instabug.library.internal.storage.cache;

import org.json.JSONException;

public interface Cacheable {
    void fromJson(String json) throws JSONException;

    String toJson() throws JSONException;
}
