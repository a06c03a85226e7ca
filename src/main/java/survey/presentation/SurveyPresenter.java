package survey.presentation;

import android.app.Activity;
import android.content.Intent;

import app.sdk.survey.announcement.Announcement;
import survey.util.SurveyHelper;

import com.instabug.library.PresentationManager;
import com.instabug.library.tracking.InstabugInternalTrackingDelegate;
import com.instabug.library.util.InstabugSDKLogger;
import com.instabug.survey.announcements.cache.AnnouncementCacheManager;
import com.instabug.survey.announcements.ui.activity.AnnouncementActivity;
import com.instabug.survey.cache.SurveysCacheManager;
import com.instabug.survey.models.Survey;
import com.instabug.survey.ui.SurveyActivity;

/**
 * Singleton that presents surveys and announcements through the PresentationManager.
 * A survey is not shown while another one is marked as showing.
 */
public class SurveyPresenter {

    public static SurveyPresenter instance;
    public boolean showing = false;
    public Runnable announcementRunnable;
    public Runnable surveyRunnable;

    public static SurveyPresenter getInstance() {
        if (instance == null) {
            instance = new SurveyPresenter();
        }
        return instance;
    }

    /**
     * Shows an announcement
     */
    public void showAnnouncement(final Announcement announcement) {
        // The answered check runs when the PresentationManager executes the runnable, not now, and
        // reads the cached copy by id, so a dismissal recorded in between still stops it.
        announcementRunnable = new Runnable() {
            @Override
            public void run() {
                if (isAnnouncementAnswered(announcement.getId())) {
                    InstabugSDKLogger.w(
                            SurveyPresenter.class.getSimpleName(),
                            "this announcement " + announcement.getId() + " is answered and outdated"
                    );
                    return;
                }
                SurveyHelper.notifySurveyShown();
                Activity currentActivity = InstabugInternalTrackingDelegate.getInstance().getTargetActivity();
                // The show event is recorded even when no target activity exists and nothing is
                // started.
                announcement.addShowEvent();
                if (currentActivity != null) {
                    // Set while the screen is up; its host clears it when the screen closes.
                    setShowing(true);
                    Intent intent = new Intent(currentActivity, AnnouncementActivity.class);
                    intent.putExtra("announcement", announcement);
                    currentActivity.startActivity(intent);
                }
            }
        };
        PresentationManager.getInstance().show(announcementRunnable);
    }

    /**
     * Shows a survey.
     *
     * @param survey the survey to show
     */
    public void showSurvey(final Survey survey) {
        // Checked when the call is made, not when the queued runnable runs.
        if (isShowing()) {
            return;
        }
        surveyRunnable = new Runnable() {
            @Override
            public void run() {
                // A survey missing from the cache fails canShowSurvey, so only cached surveys are
                // ever shown.
                if (isSurveyAnswered(survey.getId()) || !canShowSurvey(survey.getId())) {
                    InstabugSDKLogger.w(
                            SurveyPresenter.class.getSimpleName(),
                            "this survey " + survey.getId() + " is answered and outdated"
                    );
                    return;
                }
                SurveyHelper.notifySurveyShown();
                Activity currentActivity = InstabugInternalTrackingDelegate.getInstance().getTargetActivity();
                if (currentActivity != null) {
                    setShowing(true);
                    // Uses the events from before addShowEvent below: an opt-in survey already
                    // shown once, whose last event is not a dismiss, starts over with empty
                    // answers.
                    if (survey.isOptInSurvey() && survey.getSurveyEvents() != null && survey.getSurveyEvents().size() > 0 && !survey.isLastEventDismiss()) {
                        survey.clearAnswers();
                    }
                    survey.addShowEvent();
                    Intent intent = new Intent(currentActivity, SurveyActivity.class);
                    intent.putExtra("survey", survey);
                    currentActivity.startActivity(intent);
                }
            }
        };
        PresentationManager.getInstance().show(surveyRunnable);
    }

    /**
     * Drops the pending runnables only; the showing flag is left as it is.
     */
    public void reset() {
        surveyRunnable = null;
        announcementRunnable = null;
    }

    /**
     * @param surveyId The survey id to check
     * @return returns true if the survey is answered otherwise returns false
     */
    private boolean isSurveyAnswered(long surveyId) {
        Survey survey = SurveysCacheManager.getSurveyById(surveyId);
        // Opt-in surveys never count as answered here, so they can be shown again; any non-zero
        // dismissal time counts as answered.
        return survey != null && !survey.isOptInSurvey() && (survey.isAnswered() || survey.getDismissedAt() != 0);
    }

    /**
     * @param announcementId The announcement id to check
     * @return returns true if the announcement is answered otherwise returns false
     */
    private boolean isAnnouncementAnswered(long announcementId) {
        Announcement announcement = AnnouncementCacheManager.getAnnouncement(announcementId);
        return announcement != null && (announcement.isAnswered() || announcement.getDismissedAt() != 0);
    }

    /**
     * @param surveyId The survey id to check
     * @return returns true if the cached survey exists and should be shown again
     */
    private boolean canShowSurvey(long surveyId) {
        Survey survey = SurveysCacheManager.getSurveyById(surveyId);
        return survey != null && survey.shouldShowAgain();
    }

    public boolean isShowing() {
        return showing;
    }

    public void setShowing(boolean showing) {
        this.showing = showing;
    }
}
