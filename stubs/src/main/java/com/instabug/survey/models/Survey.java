// Stand-in for the Instabug SDK's surveys (not served here): a survey's display state. Times are
// in seconds since the epoch; 0 means never.
package com.instabug.survey.models;

import java.io.Serializable;
import java.util.ArrayList;

import lib.feedback.survey.model.SurveyQuestion;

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

    private final int type;
    private final String thankYouTitle;
    private final String thankYouMessage;
    private final Target target;
    private final ArrayList<SurveyQuestion> questions;
    private long shownAt;
    private long dismissedAt;
    private int sessionCounter;
    private boolean answered;
    private boolean cancelled;
    private boolean paused;
    private boolean lastEventDismiss;
    private boolean showAgain = true;
    private long id;
    private boolean optInSurvey;
    private final ArrayList<String> surveyEvents = new ArrayList<>();

    /**
     * @param type 0 custom, 1 NPS, 2 store rating
     */
    public Survey(int type, String thankYouTitle, String thankYouMessage, Target target,
                  ArrayList<SurveyQuestion> questions) {
        this.questions = questions;
        this.type = type;
        this.thankYouTitle = thankYouTitle;
        this.thankYouMessage = thankYouMessage;
        this.target = target;
    }

    public Survey(long id, int type, String thankYouTitle, String thankYouMessage, Target target,
                  ArrayList<SurveyQuestion> questions, boolean optInSurvey) {
        this(type, thankYouTitle, thankYouMessage, target, questions);
        this.id = id;
        this.optInSurvey = optInSurvey;
    }

    public long getId() {
        return id;
    }

    /** An opt-in survey may be taken again after it was answered. */
    public boolean isOptInSurvey() {
        return optInSurvey;
    }

    public boolean isNPSSurvey() {
        return type == 1;
    }

    public boolean isStoreRatingSurvey() {
        return type == 2;
    }

    /** The survey's showings and dismissals ("show", "dismiss"), in order. */
    public ArrayList<String> getSurveyEvents() {
        return surveyEvents;
    }

    public void clearAnswers() {
        for (SurveyQuestion question : questions) {
            question.setAnswer(null);
        }
        answered = false;
    }

    /** The user closed the survey. */
    public void dismiss() {
        dismissedAt = System.currentTimeMillis() / 1000;
        lastEventDismiss = true;
        surveyEvents.add("dismiss");
    }

    public int getType() {
        return type;
    }

    public String getThankYouTitle() {
        return thankYouTitle;
    }

    public String getThankYouMessage() {
        return thankYouMessage;
    }

    public ArrayList<SurveyQuestion> getQuestions() {
        return questions;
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
        surveyEvents.add("show");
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

    /** Every question has its answer, and the answers were submitted. */
    public void setAnswered(boolean answered) {
        this.answered = answered;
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
