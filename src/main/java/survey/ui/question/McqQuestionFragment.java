/*
 * Shows one multiple-choice question. newInstance stores the question in the fragment arguments,
 * onCreate reads it back, and onViewCreated binds it to the title view and an option grid found in
 * initViews. Choosing an option writes the answer into the question and reports it to the
 * QuestionListener; getAnswer returns the selected option, or shows an error toast and returns
 * null.
 */
package survey.ui.question;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import lib.feedback.survey.model.SurveyQuestion;

import com.instabug.survey.R;

/**
 * Multiple choice question.
 */
public class McqQuestionFragment extends BaseQuestionFragment implements McqOptionAdapter.OptionSelectListener {

	@VisibleForTesting
	public GridView gridView;

	@VisibleForTesting
	public McqOptionAdapter adapter;


	/**
	 * Only the question travels in the arguments; the listener is set directly on this instance.
	 */
	public static McqQuestionFragment newInstance(SurveyQuestion question, QuestionListener listener) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("question", question);
		McqQuestionFragment fragment = new McqQuestionFragment();
		fragment.setArguments(bundle);
		fragment.setListener(listener);
		return fragment;
	}

	public void bindQuestion(final SurveyQuestion question) {
		questionText.setText(question.getTitle());
		adapter = new McqOptionAdapter(getActivity(), question, this);
		gridView.setAdapter(adapter);
		// The adapter constructor has already matched exactly; this call adds a case-insensitive
		// match for the same answer.
		adapter.setSelectedAnswer(question.getAnswer());
	}

	@Override
	public String getAnswer() {
		if (adapter != null && adapter.getSelectedAnswer() != null) {
			return adapter.getSelectedAnswer();
		}
		//show error if no answer is selected
		Toast.makeText(getContext(), getString(R.string.instabug_str_error_survey_without_answer), Toast.LENGTH_SHORT).show();
		return null;
	}

	@Override
	public int getLayout() {
		return R.layout.instabug_dialog_mcq_survey;
	}

	@Override
	public void initViews(View view, Bundle savedInstanceState) {
		super.initViews(view, savedInstanceState);
		// super.initViews already set this field from the same id.
		questionText = (TextView) view.findViewById(R.id.instabug_text_view_question);
		gridView = (GridView) view.findViewById(R.id.instabug_survey_mcq_grid_view);

		limitTitleLinesInLandscape();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A retained instance keeps fields such as the adapter and listener across configuration
		// changes.
		setRetainInstance(true);
		question = (SurveyQuestion) getArguments().getSerializable("question");
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		view.setFocusableInTouchMode(true);
		// Needs question from onCreate and the views found in initViews.
		bindQuestion(question);
	}

	@Override
	public void onOptionSelected(View view, String answer) {
		question.setAnswer(answer);

		if (listener != null) {
			listener.onQuestionAnswered(question);
		}
	}
}
