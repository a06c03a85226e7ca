package survey.ui.question;

/**
 * The page of a NPS (0 to 10 score) question. Survey pages tell it apart by its type.
 */
public abstract class NpsQuestionFragment extends BaseQuestionFragment {
}
