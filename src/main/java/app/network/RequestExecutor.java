package app.network;

import com.instabug.library.network.Request;
import com.instabug.library.network.RequestResponse;

import f.d.b0;

public interface RequestExecutor {
    /**
     * Single request entry point; UserAttributesSyncManager.create supplies NetworkManager as the
     * implementation.
     */
    b0<RequestResponse> doRequest(Request request);
}
