package survey.presentation;

import java.io.Serializable;

/**
 * When a survey may be shown again: type 0 after showAgainDays days since it was shown, type 1
 * while it is neither paused, answered, cancelled nor last dismissed.
 */
public class SurveyTargetRules implements Serializable {
    private final int type;
    private final int showAgainDays;

    public SurveyTargetRules(int type, int showAgainDays) {
        this.type = type;
        this.showAgainDays = showAgainDays;
    }

    public int getType() {
        return type;
    }

    public int getShowAgainDays() {
        return showAgainDays;
    }
}
