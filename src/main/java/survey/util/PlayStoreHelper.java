/*
 * Sends the user to this app's store listing and checks whether that listing exists. openPlayStore
 * tries the market scheme first and falls back to the web listing when no app handles it.
 * checkAppLive asks the library's network layer for the store page on a background scheduler. It
 * reports the result only as a boolean through SurveyCallbacks.setAppLive.
 */
package survey.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.instabug.library.network.NetworkManager;
import com.instabug.library.network.Request;
import com.instabug.library.network.RequestResponse;
import com.instabug.library.util.InstabugSDKLogger;

import java.net.HttpURLConnection;

import app.sdk.survey.settings.SurveyCallbacks;

import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

public class PlayStoreHelper {

    public static void openPlayStore(Context context) {
        // The listing is keyed by the running app's package name, so the same code serves
        // whichever app hosts it.
        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

        // To count with Play market backstack, After pressing back button,
        // to taken back to our application, we need to add following flags to intent.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        // Android requires NEW_TASK when startActivity is called from a context that is not an
        // Activity.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            // Reached when no app is registered for the market scheme; a failure of this second
            // attempt is only logged.
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } catch (Exception ex) {
                InstabugSDKLogger.e(PlayStoreHelper.class, ex.getMessage());
            }
        }
    }

    public static void checkAppLive(Context context) {

        // Requests the app's store page from the SDK's server (the feedback_server_url setting, on
        // this machine); the outcome is reported only through SurveyCallbacks.setAppLive.
        NetworkManager networkManager = new NetworkManager();

        Request request = new Request(Request.Endpoint.APP_STORE_PAGE, NetworkManager.RequestType.NORMAL);
        request.setRequestMethod(Request.RequestMethod.Get);
        request.addParameter("id", context.getPackageName());

        // subscribeOn moves the request onto the IO scheduler; no observeOn follows, so the
        // callbacks are not switched to the main thread here.
        networkManager.doRequest(request)
                .subscribeOn(Schedulers.io())
                .subscribe(new DisposableObserver<RequestResponse>() {
                    @Override
                    public void onNext(RequestResponse response) {
                        InstabugSDKLogger.v(PlayStoreHelper.class.getSimpleName(), "checkingIsLiveApp onNext, Response code: " + response.getResponseCode());
                        // Only HTTP 200 counts as live; a 404 or a redirect status, for example,
                        // sets false.
                        SurveyCallbacks.setAppLive(response.getResponseCode() == HttpURLConnection.HTTP_OK);
                    }

                    @Override
                    public void onStart() {
                        InstabugSDKLogger.v(PlayStoreHelper.class.getSimpleName(), "checkingIsLiveApp started");
                    }

                    @Override
                    public void onError(Throwable t) {
                        InstabugSDKLogger.e(PlayStoreHelper.class.getSimpleName(), "checkingIsLiveApp got error: " + t.getMessage(), t);
                        // A failed request also reports the app as not live, so the listener still
                        // gets an answer on error.
                        SurveyCallbacks.setAppLive(false);
                    }

                    @Override
                    public void onComplete() {
                        InstabugSDKLogger.v(PlayStoreHelper.class.getSimpleName(), "checkingIsLiveApp completed");
                    }
                });
    }
}
