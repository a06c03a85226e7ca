package lib.feedback.survey.ui.question.text.page;

import survey.ui.question.BaseQuestionFragment;

/**
 * The page of a text question shown on its own page. Survey pages tell it apart by its type.
 */
public abstract class TextQuestionFragment extends BaseQuestionFragment {
}
