/*
 * Abstracts sending one request and delivering its response as an Observable stream.
 */
package app.network;

import com.instabug.library.network.Request;
import com.instabug.library.network.RequestResponse;

import io.reactivex.Observable;

public interface RequestExecutor {
    Observable<RequestResponse> doRequest(Request request);
}
