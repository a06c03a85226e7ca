/*
 * Fetches feature requests for the current user and turns the server's JSON into FeatureRequest
 * objects. Both fetch methods hand a Request to load. load adds the user's uuid, runs the call on
 * an IO pool thread, parses each item with read, and then posts either the list or the failure to
 * the main thread.
 */
package feature.requests.data;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.user.UserIdentity;

import feature.requests.model.Comment;
import feature.requests.model.FeatureRequest;
import feature.requests.model.FeatureRequestsList;
import feature.requests.model.StatusChange;
import feature.requests.storage.FeatureRequestJsonWriter;

import com.instabug.library.network.NetworkManager;
import com.instabug.library.network.Request;
import com.instabug.library.network.RequestResponse;
import com.instabug.library.util.threading.PoolProvider;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * Loads feature requests from the SDK's server on an IO thread and hands them back on the main
 * thread, as this user sees them. A vote change still to be sent (FeatureRequestJsonWriter) stands
 * over the server's vote.
 */
public class FeatureRequestsRepository {
    /**
     * Created lazily by getInstance. The class lock keeps concurrent first calls from making two
     * instances.
     */
    private static FeatureRequestsRepository instance;

    /**
     * Bound to the main looper, so both callback methods run on the UI thread.
     */
    private final Handler mainThread = new Handler(Looper.getMainLooper());

    public static synchronized FeatureRequestsRepository getInstance(Context context) {
        if (instance == null) {
            instance = new FeatureRequestsRepository();
        }
        return instance;
    }

    /** Every feature request, without timelines. */
    public void fetchAll(final FeatureRequestsCallback<FeatureRequestsList> callback) {
        load(new Request(Request.Endpoint.FEATURE_REQUESTS, NetworkManager.RequestType.NORMAL), callback);
    }

    /** A list holding the feature request with this id and its timeline; an error when the server has none. */
    public void fetch(final long id, final FeatureRequestsCallback<FeatureRequestsList> callback) {
        load(new Request(Request.Endpoint.FEATURE_REQUEST, NetworkManager.RequestType.NORMAL).addParameter("id", id), callback);
    }

    private void load(final Request request, final FeatureRequestsCallback<FeatureRequestsList> callback) {
        request.addParameter("uuid", UserIdentity.getUuid());
        PoolProvider.postIOTask(new Runnable() {
            @Override
            public void run() {
                try {
                    // blockingFirst waits for the response on this pool thread, not on the main
                    // thread.
                    RequestResponse response = new NetworkManager().doRequest(request).blockingFirst();
                    // Any code but 200 becomes an IOException, which the catch turns into onError.
                    if (response.getResponseCode() != 200) {
                        throw new IOException("feature requests not loaded: " + response.getResponseCode() + " " + response.getResponseBody());
                    }
                    JSONObject body = new JSONObject((String) response.getResponseBody());
                    // A list response carries a feature_requests array. Without it, the body
                    // itself is read as one feature request, which is how the single-item fetch
                    // comes back. An empty array gives an empty list, and that list is still
                    // delivered as loaded.
                    JSONArray items = body.optJSONArray("feature_requests");
                    final FeatureRequestsList list = new FeatureRequestsList();
                    if (items == null) {
                        list.getItems().add(read(body));
                    } else {
                        for (int i = 0; i < items.length(); i++) {
                            list.getItems().add(read(items.getJSONObject(i)));
                        }
                    }
                    mainThread.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFeatureRequestsLoaded(list);
                        }
                    });
                } catch (final Exception e) {
                    // Every failure ends here: a non-200 code, a body that is not a String, or a
                    // required key missing from any item. So no partial list is ever delivered.
                    mainThread.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(e);
                        }
                    });
                }
            }
        });
    }

    /**
     * id, title, status, color, votes_count and voted are required and throw JSONException when
     * missing. A missing description becomes an empty string.
     */
    private static FeatureRequest read(JSONObject json) throws JSONException {
        FeatureRequest featureRequest = new FeatureRequest();
        featureRequest.setId(json.getLong("id"));
        featureRequest.setTitle(json.getString("title"));
        featureRequest.setDescription(json.optString("description"));
        featureRequest.setStatus(json.getString("status"));
        featureRequest.setStatusColor(json.getString("color"));
        featureRequest.setVotesCount(json.getInt("votes_count"));
        featureRequest.setVoted(json.getBoolean("voted"));
        JSONArray timeline = json.optJSONArray("timeline");
        for (int i = 0; timeline != null && i < timeline.length(); i++) {
            JSONObject item = timeline.getJSONObject(i);
            // Only type status_change builds a StatusChange. Any other type is read as a Comment,
            // with a null avatar when none is given.
            if ("status_change".equals(item.getString("type"))) {
                featureRequest.getTimeline().add(new StatusChange(item.getLong("date"), item.getString("new_status"), item.getString("color")));
            } else {
                featureRequest.getTimeline().add(new Comment(item.getLong("date"), item.optBoolean("admin"),
                        item.optString("user_name"), item.optString("avatar", null), item.optString("body")));
            }
        }
        // A stored entry overrides the server only when it has a vote action. For example, the
        // server sends votes_count 10 and voted false, and the stored entry holds USER_VOTED_UP,
        // voted true and 11: the item shows 11 and voted.
        FeatureRequest pending = FeatureRequestJsonWriter.read(featureRequest.getId());
        if (pending != null && pending.getVoteAction() != null) {
            featureRequest.setVoted(pending.isVoted());
            featureRequest.setVotesCount(pending.getVotesCount());
        }
        return featureRequest;
    }
}
