// Stand-in for the Instabug SDK (not served here): background work that sends the stored vote
// changes of feature requests to the SDK's server (NetworkManager's base URL, on this machine);
// a change sent is cleared from the store.
package com.instabug.featuresrequest.network.service;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.JobIntentService;

import com.instabug.library.network.NetworkManager;
import com.instabug.library.network.Request;

import feature.requests.model.FeatureRequest;
import feature.requests.storage.FeatureRequestJsonWriter;

public class FeaturesRequestVoteService extends JobIntentService {
    private static final String TAG = "FeatureRequestVotes";
    private static final int JOB_ID = 2582;

    /** Queues a run of the service (the SDK's enqueue call). */
    public static void a(Context context, Intent intent) {
        enqueueWork(context, FeaturesRequestVoteService.class, JOB_ID, intent);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        try {
            for (FeatureRequest featureRequest : FeatureRequestJsonWriter.readAll()) {
                if (featureRequest.getVoteAction() == null) {
                    continue;
                }
                Request request = new Request(Request.Endpoint.FEATURE_REQUEST_VOTE, NetworkManager.RequestType.NORMAL)
                    .addParameter("id", featureRequest.getId())
                    .addParameter("vote", featureRequest.getVoteAction() == FeatureRequest.VoteAction.USER_VOTED_UP ? "up" : "none");
                int code = new NetworkManager().doRequest(request).blockingFirst().getResponseCode();
                if (code / 100 == 2) {
                    featureRequest.setVoteAction(null);
                    FeatureRequestJsonWriter.write(featureRequest);
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "votes not sent", e);
        }
    }
}
