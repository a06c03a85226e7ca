package lib.feedback.survey.ui;

import com.instabug.survey.models.Survey;

/**
 * The screen a survey is shown in, which closes it when the user leaves it.
 */
public interface SurveyHost {
    void dismissSurvey(Survey survey);

    /** Closes an NPS survey shown by its NPS page, or a survey of type 2. */
    void dismissNpsOrConditionalSurvey(Survey survey);
}
