package survey.ui.question;

import lib.feedback.survey.model.SurveyQuestion;

/**
 * Told when the user answers a question on its page; the answer is already on the question.
 */
public interface QuestionListener {
    void onQuestionAnswered(SurveyQuestion question);
}
