package lib.feedback.survey.ui.question.choice.page;

import survey.ui.question.BaseQuestionFragment;

/**
 * The page of a choice question shown on its own page. Survey pages tell it apart by its type.
 */
public abstract class ChoiceQuestionFragment extends BaseQuestionFragment {
}
