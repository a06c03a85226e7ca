// Stand-in for the Instabug SDK (not served here): background work that sends the responses of the
// answered or dismissed announcements in the cache (their answers and events), each state once, to
// the SDK's server (NetworkManager's base URL, on this machine). A queued run is done on the SDK's IO
// pool, one run at a time, as the feature-request vote service does.
package com.instabug.survey.announcements.network;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import announcement.request.AnnouncementRequestBuilder;

import app.sdk.survey.announcement.Announcement;

import com.instabug.library.Instabug;
import com.instabug.library.network.NetworkManager;
import com.instabug.library.network.Request;
import com.instabug.library.util.threading.PoolProvider;
import com.instabug.survey.announcements.cache.AnnouncementCacheManager;

public class InstabugAnnouncementSubmitterService {
    private static final String TAG = "AnnouncementSubmitter";
    private static final String SDK_VERSION = "1";

    /** Queues a run of the service (the SDK's enqueue call). */
    public static void a(Context context, Intent intent) {
        PoolProvider.postIOTask(InstabugAnnouncementSubmitterService::submit);
    }

    private static synchronized void submit() {
        for (Announcement announcement : AnnouncementCacheManager.getAnnouncements()) {
            int events = announcement.getAnnouncementState().getAnnouncementEvents().size();
            if (!announcement.isAnswered() && announcement.getDismissedAt() == 0
                    || events <= AnnouncementCacheManager.getSentEvents(announcement.getId())) {
                continue;
            }
            try {
                Request request = new Request(Request.Endpoint.SUBMIT_ANNOUNCEMENT, NetworkManager.RequestType.NORMAL)
                    .setRequestMethod(Request.RequestMethod.Post)
                    .addParameter("application_token", Instabug.getAppToken());
                AnnouncementRequestBuilder.fillRequest(request, SDK_VERSION, announcement);
                int code = new NetworkManager().doRequest(request).blockingFirst().getResponseCode();
                if (code / 100 == 2) {
                    AnnouncementCacheManager.setSentEvents(announcement.getId(), events);
                }
            } catch (Exception e) {
                Log.w(TAG, "announcement " + announcement.getId() + " not sent", e);
            }
        }
    }
}
