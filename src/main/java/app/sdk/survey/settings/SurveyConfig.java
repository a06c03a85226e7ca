package app.sdk.survey.settings;

/**
 * Survey display rules: whether the newer rules (sessions and days since dismissal) apply, and
 * their thresholds.
 */
public final class SurveyConfig {
    private static SurveyConfig instance;

    private boolean newRulesEnabled = true;
    private int dismissPeriodDays = 30;
    private int minSessionCount = 2;

    public static synchronized SurveyConfig getInstance() {
        if (instance == null) {
            instance = new SurveyConfig();
        }
        return instance;
    }

    public boolean isNewRulesEnabled() {
        return newRulesEnabled;
    }

    public int getDismissPeriodDays() {
        return dismissPeriodDays;
    }

    public int getMinSessionCount() {
        return minSessionCount;
    }
}
