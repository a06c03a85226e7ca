// Stand-in for the Instabug SDK's surveys (not served here): a survey's display state. Times are
// in seconds since the epoch; 0 means never.
package com.instabug.survey.models;

import java.io.Serializable;

import survey.presentation.SurveyTargetRules;

public class Survey implements Serializable {
    public static class Target implements Serializable {
        private final SurveyTargetRules rules;

        public Target(SurveyTargetRules rules) {
            this.rules = rules;
        }

        public SurveyTargetRules getRules() {
            return rules;
        }
    }

    private final Target target;
    private long shownAt;
    private long dismissedAt;
    private int sessionCounter;
    private boolean answered;
    private boolean cancelled;
    private boolean paused;
    private boolean lastEventDismiss;
    private boolean showAgain = true;

    public Survey(Target target) {
        this.target = target;
    }

    public Target getTarget() {
        return target;
    }

    /** The survey is being shown now: one more session has seen it, and it is shown again. */
    public void addShowEvent() {
        shownAt = System.currentTimeMillis() / 1000;
        sessionCounter++;
        dismissedAt = 0;
        lastEventDismiss = false;
    }

    public long getShownAt() {
        return shownAt;
    }

    public long getDismissedAt() {
        return dismissedAt;
    }

    public int getSessionCounter() {
        return sessionCounter;
    }

    public boolean isAnswered() {
        return answered;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isLastEventDismiss() {
        return lastEventDismiss;
    }

    public boolean shouldShowAgain() {
        return showAgain;
    }
}
