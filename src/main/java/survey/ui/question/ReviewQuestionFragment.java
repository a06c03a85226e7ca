package survey.ui.question;

/**
 * The page of a store-review question. Survey pages tell it apart by its type.
 */
public abstract class ReviewQuestionFragment extends BaseQuestionFragment {
}
