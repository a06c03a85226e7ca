// Stand-in for the Instabug SDK (not served here): background work that sends the stored vote
// changes of feature requests, for the identified user, to the SDK's server (NetworkManager's base
// URL, on this machine); a change sent is cleared from the store unless it changed again meanwhile.
// A queued run is done on the SDK's IO pool, one run at a time.
package com.instabug.featuresrequest.network.service;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.user.UserIdentity;

import com.instabug.library.network.NetworkManager;
import com.instabug.library.network.Request;
import com.instabug.library.util.threading.PoolProvider;

import feature.requests.model.FeatureRequest;
import feature.requests.storage.FeatureRequestJsonWriter;

public class FeaturesRequestVoteService {
    private static final String TAG = "FeatureRequestVotes";

    /** Queues a run of the service (the SDK's enqueue call). */
    public static void a(Context context, Intent intent) {
        PoolProvider.postIOTask(FeaturesRequestVoteService::sendVotes);
    }

    private static synchronized void sendVotes() {
        try {
            for (FeatureRequest featureRequest : FeatureRequestJsonWriter.readAll()) {
                FeatureRequest.VoteAction action = featureRequest.getVoteAction();
                if (action == null) {
                    continue;
                }
                Request request = new Request(Request.Endpoint.FEATURE_REQUEST_VOTE, NetworkManager.RequestType.NORMAL)
                    .setRequestMethod(Request.RequestMethod.Post)
                    .addParameter("id", featureRequest.getId())
                    .addParameter("uuid", UserIdentity.getUuid())
                    .addParameter("vote", action == FeatureRequest.VoteAction.USER_VOTED_UP ? "up" : "none");
                int code = new NetworkManager().doRequest(request).blockingFirst().getResponseCode();
                FeatureRequest stored = FeatureRequestJsonWriter.read(featureRequest.getId());
                if (code / 100 == 2 && stored.getVoteAction() == action) {
                    stored.setVoteAction(null);
                    FeatureRequestJsonWriter.write(stored);
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "votes not sent", e);
        }
    }
}
