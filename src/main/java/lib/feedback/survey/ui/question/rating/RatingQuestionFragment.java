package lib.feedback.survey.ui.question.rating;

import survey.ui.question.BaseQuestionFragment;

/**
 * The page of a rating question (a star rating). Survey pages tell it apart by its type.
 */
public abstract class RatingQuestionFragment extends BaseQuestionFragment {
}
