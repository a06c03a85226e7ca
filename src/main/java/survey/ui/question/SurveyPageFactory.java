package survey.ui.question;

import androidx.fragment.app.Fragment;

import lib.feedback.survey.model.SurveyQuestion;

import com.instabug.survey.models.Survey;

import survey.thanks.ThanksFragment;

/**
 * Makes the page a survey shows next: the thank-you page once it is finishing or has no
 * unanswered question left, otherwise the first unanswered question.
 */
public class SurveyPageFactory {

    public static Fragment createPage(Survey survey, boolean finishing) {
        if (!finishing && survey != null && survey.getQuestions() != null) {
            for (SurveyQuestion question : survey.getQuestions()) {
                if (question.getAnswer() == null) {
                    return McqQuestionFragment.newInstance(question, null);
                }
            }
        }
        return ThanksFragment.newInstance(survey);
    }
}
