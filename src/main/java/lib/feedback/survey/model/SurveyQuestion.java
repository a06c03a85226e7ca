/*
 * Holds one survey question and the answer the user gives it. The answer is null until setAnswer
 * is called.
 */
package lib.feedback.survey.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One question of a survey, its answer options (for choice questions) and the user's answer.
 */
public class SurveyQuestion implements Serializable {
    private final String title;
    private final int questionType;
    private final List<String> options;
    private String answer;

    public SurveyQuestion(String title, int questionType, List<String> options) {
        this.title = title;
        this.questionType = questionType;
        // Copies the list, so later changes to the caller's list do not reach the question. Null
        // options throw here.
        this.options = new ArrayList<>(options);
    }

    public String getTitle() {
        return title;
    }

    public int getQuestionType() {
        return questionType;
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public List<String> getOptions() {
        return options;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }
}
