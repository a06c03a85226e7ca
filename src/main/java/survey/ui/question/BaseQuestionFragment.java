/*
 * Base for survey question pages. It takes the current survey from the host activity when created,
 * wires the dialog container and close button to its own click and touch handlers, and leaves
 * getAnswer to each subclass. Touches hide the keyboard, go to TouchTracker, then to a gesture
 * detector where a left swipe reopens the survey and a right swipe dismisses it through the
 * SurveyHost. Clicks send the close button to navigateToSurvey or, outside the SECONDARY stage,
 * rebuild the page with showSurvey, which picks an activity stage from the survey and its first
 * question before replacing the fragment container. TouchTracker is started in onResume and
 * stopped in onDestroy.
 */
package survey.ui.question;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import lib.feedback.survey.model.SurveyQuestion;
import lib.feedback.survey.ui.ActivityStage;
import lib.feedback.survey.ui.SurveyHost;
import lib.feedback.survey.ui.gesture.GestureAdapter;
import lib.feedback.survey.ui.gesture.TouchTracker;
import lib.feedback.survey.ui.question.rating.RatingQuestionFragment;
import survey.ui.question.ReviewQuestionFragment;
import lib.feedback.survey.ui.question.choice.page.ChoiceQuestionFragment;
import lib.feedback.survey.ui.question.text.page.TextQuestionFragment;

import com.instabug.library.core.ui.InstabugBaseFragment;
import com.instabug.library.util.LocaleHelper;
import com.instabug.library.util.OrientationUtils;
import com.instabug.survey.R;
import com.instabug.survey.models.Survey;
import com.instabug.survey.ui.SurveyActivity;

import survey.util.KeyboardUtils;

public abstract class BaseQuestionFragment extends InstabugBaseFragment implements View.OnClickListener, View.OnTouchListener, TouchTracker.TouchListener {

	public SurveyQuestion question;
	/**
	 * Read from the host activity in onCreate before super.onCreate runs; stays null when the host
	 * is another kind of activity.
	 */
	public Survey survey;
	public RelativeLayout container;
	public ImageView closeButton;
	/**
	 * Created on the first touch in onTouch and reused for every later event.
	 */
	public GestureDetector gestureDetector;
	public QuestionListener listener;
	public View shadowView;
	public TextView questionText;

	public abstract String getAnswer();

	public void setListener(QuestionListener listener) {
		this.listener = listener;
	}

	/**
	 * NPS surveys shown from an NpsQuestionFragment go to the activity's a method; every other
	 * case goes to b.
	 */
	public void navigateToSurvey(Survey survey) {
		if (survey.isNPSSurvey() && this instanceof NpsQuestionFragment) {
		    ((SurveyActivity)getActivity()).a(survey);
		} else {
            ((SurveyActivity)getActivity()).b(survey);
		}
	}

    /**
     * Special pages skip the right-to-left rotation in initViews, and this result is passed to
     * TouchTracker on each touch.
     */
    public boolean isSpecialQuestion() {
        return (this instanceof RatingQuestionFragment ||
                this instanceof ReviewQuestionFragment ||
                this instanceof ChoiceQuestionFragment ||
                this instanceof TextQuestionFragment);
    }

    /**
     * Limits the question text to 3 lines in landscape mode.
     */
    public void limitTitleLinesInLandscape() {
        if (questionText != null) {
            if (OrientationUtils.isInLandscape(getActivity())) {
                questionText.setMaxLines(3);
            }
        }
    }

	@Override
	public void initViews(View view, Bundle savedInstanceState) {
		if (getActivity() instanceof SurveyActivity) {
            ((SurveyActivity)getActivity()).c(false);
		}
		// Subclass layouts must contain the container and close button ids, since both are
		// dereferenced right away and a missing view fails here.
		shadowView = findViewById(R.id.survey_shadow);
		closeButton = (ImageView) findViewById(R.id.survey_partial_close_btn);
		questionText = (TextView) view.findViewById(R.id.instabug_text_view_question);

		container = (RelativeLayout) findViewById(R.id.instabug_survey_dialog_container);
		container.setOnTouchListener(this);
		container.setOnClickListener(this);
		closeButton.setOnClickListener(this);

		if (!isSpecialQuestion()) {
			// Mirror the layout for right-to-left locales
			if (LocaleHelper.isRTL(getContext())){
				// The rotation applies to the whole root view and only to pages that are not
				// special.
				view.setRotation(180);
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The close button leaves through navigateToSurvey; a tap on the container or question
		// text rebuilds the survey page unless the activity is in the SECONDARY stage.
		if (id == R.id.survey_partial_close_btn) {
			navigateToSurvey(survey);
		} else if (id == R.id.instabug_survey_dialog_container || id == R.id.instabug_text_view_question) {
			if (((SurveyActivity)getActivity()).b() != ActivityStage.SECONDARY) {
				showSurvey(survey, false);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (getActivity() instanceof SurveyActivity) {
			survey = ((SurveyActivity)getActivity()).c();
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		// Clear the touch tracker
		TouchTracker.stopTracking();
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();

		if (this instanceof RatingQuestionFragment) {
			// On rating pages, store-rating surveys set the PRIMARY stage with true; other rating
			// surveys set PARTIAL with false.
			if (survey.isStoreRatingSurvey()) {
				((SurveyActivity) getActivity()).a(ActivityStage.PRIMARY, true);
			} else {
				((SurveyActivity) getActivity()).a(ActivityStage.PARTIAL, false);
			}
		}

		// Resume the touch tracker
		TouchTracker.startTracking();
	}

	@Override
	public boolean onTouch(final View v, MotionEvent event) {
		// make sure the keyboard is hidden
		KeyboardUtils.hideKeyboard(getActivity());
		// pass the event to the touch tracker
		TouchTracker.trackTouch(v, event, isSpecialQuestion(), false, this);

		//handle gestures
		if (gestureDetector == null) {
			// Tap, double tap and long press are ignored; only the two horizontal swipes act.
			gestureDetector = new GestureDetector(getContext(), new GestureAdapter(new GestureAdapter.GestureCallbacks() {

				@Override
				public void onTap() {
					// Do nothing
				}

				@Override
				public void onDoubleTap() {
					// Do nothing
				}

				@Override
				public void onLongPress() {
					// Do nothing
				}

				@Override
				public void onSwipeLeft() {
					showSurveyAgain();
				}

				@Override
				public void onSwipeRight() {
					notifyActivityCompleted();
				}
			}));
		}
		gestureDetector.onTouchEvent(event);
		// Returning true consumes every touch on the container, whatever the gesture detector made
		// of it.
		return true;
	}

	public void showSurvey(Survey s, boolean finishing) {
		if (s != null) {
			if (s.getQuestions() != null && s.getQuestions().size() > 0) {
				// Type 2 surveys or a first question of type 3 give PRIMARY; a first question of
				// type 2 gives PRIMARY, then SECONDARY once any other type appears, so types [2,
				// 2, 1] end in SECONDARY and [2, 2] stay PRIMARY; any other first type gives
				// SECONDARY. A null or empty question list sets no stage.
				if (s.getType() == 2 || s.getQuestions().get(0).getQuestionType() == 3) {
					((SurveyActivity) getActivity()).a(ActivityStage.PRIMARY, true);
				} else if (s.getQuestions().get(0).getQuestionType() == 2) {
					((SurveyActivity) getActivity()).a(ActivityStage.PRIMARY, true);
					for (SurveyQuestion question : s.getQuestions()) {
						// A question of another type is included in the survey
						if (question.getQuestionType() != 2) {
							((SurveyActivity) getActivity()).a(ActivityStage.SECONDARY, true);
							break;
						}
					}
				} else {
					((SurveyActivity) getActivity()).a(ActivityStage.SECONDARY, true);
				}
			}
		}



		// The page is replaced even when s is null or has no questions; zero animation resources
		// make the swap instant.
		getActivity()
				.getSupportFragmentManager()
				.beginTransaction()
				.setCustomAnimations(0, 0)
				.replace(R.id.instabug_fragment_container, SurveyPageFactory.createPage(s, finishing))
				.commit();
	}

	@Override
	public void notifyActivityCompleted() {
		// NPS surveys from an NpsQuestionFragment and type 2 surveys use
		// dismissNpsOrConditionalSurvey, others dismissSurvey; nothing happens when the host is
		// not a SurveyHost.
		if ((survey.isNPSSurvey() && this instanceof NpsQuestionFragment) || survey.getType() == 2) {
			if (getActivity() instanceof SurveyHost) {
				((SurveyHost) getActivity()).dismissNpsOrConditionalSurvey(survey);
			}
		} else {
			if (getActivity() instanceof SurveyHost) {
				((SurveyHost) getActivity()).dismissSurvey(survey);
			}
		}
	}

	@Override
	public void showSurveyAgain() {
		// Same effect as a container tap: the page is rebuilt with finishing set to false.
		showSurvey(survey, false);
	}

}
