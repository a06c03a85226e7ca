/*
 * Decides whether a survey may be shown, choosing by a config flag between newer dismissal-based
 * rules and older rules driven by the survey's target rule type.
 */
package survey.util;

import androidx.annotation.VisibleForTesting;

import survey.presentation.SurveyTargetRules;
import app.sdk.survey.settings.SurveyConfig;

import com.instabug.survey.models.Survey;

import java.util.concurrent.TimeUnit;

public class SurveyEligibilityChecker {

    public boolean isEligible(Survey survey) {
        if (SurveyConfig.getInstance().isNewRulesEnabled()) {
            return canShowAgain(survey);
        } else {
            return isEligibleByRules(survey);
        }
    }

    @VisibleForTesting
    public boolean canShowAgain(Survey survey) {
        // True only when unanswered, shouldShowAgain holds, and dismissedAt is 0 or both session
        // and dismiss-period limits pass; dismissed 5 days ago with a 7-day period gives false.
        return !((survey.getDismissedAt() != 0 && !isReadyToShowAgain(survey) )
                || survey.isAnswered() || !survey.shouldShowAgain());
    }

    public boolean isEligibleByRules(Survey survey) {
        SurveyTargetRules rules = survey.getTarget().getRules();

        if (rules.getType() == 1) {
            return !survey.isPaused() && !survey.isAnswered() && !survey.isCancelled()
                    && !(survey.isLastEventDismiss());
        }

        int rulesDays = rules.getShowAgainDays();
        int daysAfterShown = daysBetween(survey.getShownAt() * 1000L,
                System.currentTimeMillis());

        // Shown time is multiplied by 1000L to match currentTimeMillis. Rule types other than 0 or
        // 1 give false; type 0 passes, for example, when shown 3 days ago with 2 days required.
        boolean rulesCheck = (rules.getType() == 0)
                && (daysAfterShown >= rulesDays);

        return rulesCheck;
    }

    @VisibleForTesting
    public boolean isReadyToShowAgain(Survey survey) {
        return hasEnoughSessions(survey) && isDismissPeriodPassed(survey);
    }

    @Deprecated
    @VisibleForTesting
    public boolean isDismissPeriodPassed(Survey survey) {
        int daysSinceDismissed = daysBetween(survey.getDismissedAt() * 1000L,
                System.currentTimeMillis());
        return (daysSinceDismissed >= SurveyConfig.getInstance().getDismissPeriodDays());
    }

    @VisibleForTesting
    public boolean hasEnoughSessions(Survey survey) {
        return survey.getSessionCounter() >= SurveyConfig.getInstance().getMinSessionCount();
    }

    public int daysBetween(long time1, long time2) {
        long diff = time2 - time1;
        // Truncates toward zero: 47 hours gives 1 day, and a later time1 gives a negative count.
        return (int) TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
    }

}
