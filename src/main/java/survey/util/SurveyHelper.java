/*
 * Wraps feature checks, listener notifications and answer submission for surveys. The show and
 * dismiss notifiers post the registered listener's call to the main thread and log any exception
 * instead of letting it escape. sendSurveyAnswers turns the survey's questions into JSON and hands
 * them to the registered submitter.
 */
package survey.util;

import android.os.Handler;
import android.os.Looper;

import app.sdk.survey.SurveySubmitter;
import app.sdk.survey.questions.QuestionJsonMapper;
import app.sdk.survey.settings.SurveyCallbacks;

import com.instabug.library.Feature;
import com.instabug.library.core.InstabugCore;
import com.instabug.library.util.InstabugSDKLogger;
import com.instabug.survey.models.Survey;

import org.json.JSONException;

public class SurveyHelper {

    /**
     * Check if the surveys feature is available
     */
    public static boolean isSurveysFeatureAvailable() {
        return InstabugCore.isFeatureAvailable(Feature.SURVEYS);
    }

    /**
     * Check if the surveys feature is enabled/disabled
     */
    public static boolean isSurveysFeatureEnabled() {
        return InstabugCore.getFeatureState(Feature.SURVEYS) == Feature.State.ENABLED;
    }

    public static void notifySurveyShown() {
        if (SurveyCallbacks.getShowListener() != null) {
            try {
                Runnable afterShowingSurveyRunnable = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The listener is fetched again when the runnable runs; if it was
                            // cleared meanwhile, the resulting NullPointerException is caught and
                            // logged below.
                            SurveyCallbacks.getShowListener().onShow();
                        } catch (Exception e) {
                            InstabugSDKLogger.e(SurveyHelper.class, "AfterShowingSurveyRunnable has been failed to run.", e);
                        }
                    }
                };
                // Posting to the main looper lets callers on any thread have the listener invoked
                // on the main thread.
                new Handler(Looper.getMainLooper()).post(afterShowingSurveyRunnable);
            } catch (Exception e) {
                InstabugSDKLogger.e(SurveyHelper.class, "AfterShowingSurveyRunnable has been failed to run.", e);
            }

        }
    }

    public static void notifySurveyDismissed() {
        if (SurveyCallbacks.getDismissListener() != null) {
            try {
                Runnable afterShowingSurveyRunnable = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Same re-fetch as the show path: a listener cleared after posting
                            // ends in a logged exception rather than a crash.
                            SurveyCallbacks.getDismissListener().onDismiss();
                        } catch (Exception e) {
                            InstabugSDKLogger.e(SurveyHelper.class, "AfterShowingSurveyRunnable has been failed to run.", e);
                        }
                    }
                };
                new Handler(Looper.getMainLooper()).post(afterShowingSurveyRunnable);
            } catch (Exception e) {
                InstabugSDKLogger.e(SurveyHelper.class, "AfterShowingSurveyRunnable has been failed to run.", e);
            }
        }
    }

    public static void sendSurveyAnswers(Survey survey) {
        SurveySubmitter surveySubmitter = SurveyCallbacks.getSubmitter();
        // Nothing is sent without a submitter, a survey and at least one question.
        if (surveySubmitter != null
                && survey != null
                && survey.getQuestions() != null && survey.getQuestions().size() > 0) {
            try {
                surveySubmitter.submit(QuestionJsonMapper.toJson(survey.getQuestions()));
            } catch (JSONException e) {
                // A mapping failure is printed and swallowed, so the submitter is not called for
                // that survey.
                e.printStackTrace();
            }
        }

    }
}
