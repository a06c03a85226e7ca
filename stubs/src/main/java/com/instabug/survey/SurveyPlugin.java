// Stand-in for the Instabug SDK's surveys module (not served here), started by Instabug.Builder.build.
// As each session starts (SessionStateEventBus START) it fetches the surveys and announcements from
// the SDK's server (NetworkManager) and keeps them in SurveysCacheManager and AnnouncementCacheManager;
// one cached already keeps its state (shown, dismissed, answered). When the surveys feature is on
// (SurveyHelper), it offers one of them to the project's rules: the first survey that
// SurveyEligibilityChecker finds eligible goes to SurveyPresenter.showSurvey (a store-rating survey
// first starts PlayStoreHelper's check that the app is live); with none, the first announcement
// neither answered nor dismissed has its assets downloaded (AnnouncementAssetDownloader) and goes to
// showAnnouncement. Survey answers (SurveyCallbacks' submitter) are posted to the server.
package com.instabug.survey;

import android.content.Context;

import announcement.assets.AnnouncementAssetDownloader;

import app.sdk.survey.announcement.Announcement;
import app.sdk.survey.announcement.AnnouncementAsset;
import app.sdk.survey.announcement.AnnouncementItem;
import app.sdk.survey.settings.SurveyCallbacks;
import app.storage.CacheStore;
import app.storage.model.SessionEvents;

import com.instabug.library.Instabug;
import com.instabug.library.core.eventbus.SessionStateEventBus;
import com.instabug.library.network.NetworkManager;
import com.instabug.library.network.Request;
import com.instabug.library.network.RequestResponse;
import com.instabug.library.util.InstabugSDKLogger;
import com.instabug.library.util.threading.PoolProvider;
import com.instabug.survey.announcements.cache.AnnouncementCacheManager;
import com.instabug.survey.cache.SurveysCacheManager;
import com.instabug.survey.models.Survey;

import java.util.ArrayList;
import java.util.List;

import lib.feedback.survey.model.SurveyQuestion;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import survey.presentation.SurveyPresenter;
import survey.presentation.SurveyTargetRules;
import survey.util.PlayStoreHelper;
import survey.util.SurveyEligibilityChecker;
import survey.util.SurveyHelper;

/**
 * start subscribes to session-start events and registers the answer submitter only on its first
 * call, but every call clears both caches and resets the showing and app-live flags. When a
 * session starts, with an application context and the feature available and enabled, an IO task
 * fetches surveys, then announcements. Ids not yet cached are parsed and inserted, while cached
 * ones keep their state. It then offers the first eligible survey, or else the first announcement
 * neither answered nor dismissed, after waiting up to ten seconds for its assets. A non-200 reply
 * or any other exception is only logged, and nothing is shown.
 */
public final class SurveyPlugin {
    private static final long ASSETS_TIMEOUT_MILLIS = 10_000;
    private static boolean subscribed;

    private SurveyPlugin() {
    }

    /** A build starts with nothing cached, showing or known live, as a new process does. */
    public static synchronized void start() {
        if (!subscribed) {
            subscribed = true;
            SessionStateEventBus.getInstance().subscribe(phase -> {
                if (phase == SessionEvents.SessionPhase.START) {
                    onSessionStart();
                }
            });
            SurveyCallbacks.setSubmitter(SurveyPlugin::submit);
        }
        SurveysCacheManager.clear();
        AnnouncementCacheManager.clear();
        SurveyPresenter.getInstance().setShowing(false);
        SurveyCallbacks.setAppLive(false);
    }

    private static void onSessionStart() {
        final Context context = Instabug.getApplicationContext();
        if (context == null || !SurveyHelper.isSurveysFeatureAvailable() || !SurveyHelper.isSurveysFeatureEnabled()) {
            return;
        }
        PoolProvider.postIOTask(() -> {
            try {
                List<Survey> surveys = cacheSurveys(fetch(Request.Endpoint.SURVEYS).getJSONArray("surveys"));
                List<Announcement> announcements =
                    cacheAnnouncements(fetch(Request.Endpoint.ANNOUNCEMENTS).getJSONArray("announcements"));
                CacheStore.getInstance().setTimestamp(System.currentTimeMillis());
                offer(context, surveys, announcements);
            } catch (Exception e) {
                InstabugSDKLogger.w(SurveyPlugin.class, "surveys not fetched: " + e);
            }
        });
    }

    private static void offer(Context context, List<Survey> surveys, List<Announcement> announcements)
            throws InterruptedException {
        SurveyEligibilityChecker checker = new SurveyEligibilityChecker();
        for (Survey survey : surveys) {
            if (checker.isEligible(survey)) {
                if (survey.isStoreRatingSurvey()) {
                    PlayStoreHelper.checkAppLive(context);
                }
                SurveyPresenter.getInstance().showSurvey(survey);
                return;
            }
        }
        for (Announcement announcement : announcements) {
            if (!announcement.isAnswered() && announcement.getDismissedAt() == 0) {
                AnnouncementAssetDownloader.downloadAssets(announcement);
                AnnouncementCacheManager.awaitAssets(announcement.getId(), ASSETS_TIMEOUT_MILLIS);
                SurveyPresenter.getInstance().showAnnouncement(announcement);
                return;
            }
        }
    }

    private static JSONObject fetch(Request.Endpoint endpoint) throws JSONException {
        RequestResponse response = new NetworkManager().doRequest(new Request(endpoint, NetworkManager.RequestType.NORMAL)
            .addParameter("application_token", Instabug.getAppToken())).blockingFirst();
        if (response.getResponseCode() != 200) {
            throw new IllegalStateException(endpoint + " answered " + response.getResponseCode());
        }
        return new JSONObject((String) response.getResponseBody());
    }

    private static List<Survey> cacheSurveys(JSONArray json) throws JSONException {
        List<Survey> surveys = new ArrayList<>();
        for (int i = 0; i < json.length(); i++) {
            JSONObject s = json.getJSONObject(i);
            Survey survey = SurveysCacheManager.getSurveyById(s.getLong("id"));
            if (survey == null) {
                ArrayList<SurveyQuestion> questions = new ArrayList<>();
                JSONArray q = s.getJSONArray("questions");
                for (int j = 0; j < q.length(); j++) {
                    JSONObject question = q.getJSONObject(j);
                    JSONArray options = question.getJSONArray("options");
                    List<String> texts = new ArrayList<>();
                    for (int k = 0; k < options.length(); k++) {
                        texts.add(options.getString(k));
                    }
                    questions.add(new SurveyQuestion(question.getString("title"), question.getInt("type"), texts));
                }
                JSONObject target = s.getJSONObject("target");
                survey = new Survey(s.getLong("id"), s.getInt("type"), s.getString("thank_you_title"),
                    s.getString("thank_you_message"),
                    new Survey.Target(new SurveyTargetRules(target.getInt("type"), target.getInt("show_again_days"))),
                    questions, s.optBoolean("opt_in"));
                SurveysCacheManager.insertSurvey(survey);
            }
            surveys.add(survey);
        }
        return surveys;
    }

    private static List<Announcement> cacheAnnouncements(JSONArray json) throws JSONException {
        List<Announcement> announcements = new ArrayList<>();
        for (int i = 0; i < json.length(); i++) {
            JSONObject a = json.getJSONObject(i);
            Announcement announcement = AnnouncementCacheManager.getAnnouncement(a.getLong("id"));
            if (announcement == null) {
                ArrayList<AnnouncementItem> items = new ArrayList<>();
                JSONArray it = a.getJSONArray("items");
                for (int j = 0; j < it.length(); j++) {
                    JSONObject item = it.getJSONObject(j);
                    ArrayList<AnnouncementAsset> assets = new ArrayList<>();
                    JSONArray as = item.getJSONArray("assets");
                    for (int k = 0; k < as.length(); k++) {
                        JSONObject asset = as.getJSONObject(k);
                        assets.add(new AnnouncementAsset(asset.getString("id"), asset.getString("url")));
                    }
                    items.add(new AnnouncementItem(item.getLong("id"), item.getString("title"),
                        item.getString("description"), item.getString("button"), assets));
                }
                announcement = new Announcement(a.getLong("id"), a.getInt("type"), items, a.getString("locale"));
                AnnouncementCacheManager.updateAnnouncement(announcement);
            }
            announcements.add(announcement);
        }
        return announcements;
    }

    private static void submit(JSONArray answers) {
        new NetworkManager().doRequest(new Request(Request.Endpoint.SUBMIT_SURVEY, NetworkManager.RequestType.NORMAL)
                .setRequestMethod(Request.RequestMethod.Post)
                .addParameter("application_token", Instabug.getAppToken())
                .addParameter("answers", answers))
            .subscribe(response -> InstabugSDKLogger.d(SurveyPlugin.class, "survey answers sent: " + response.getResponseCode()),
                error -> InstabugSDKLogger.w(SurveyPlugin.class, "survey answers not sent: " + error));
    }
}
