// Stand-in for the Instabug SDK (not served here): the screen a survey (its "survey" extra) is
// shown in, as a dialog at the bottom whose height follows its stage (DialogHeightCalculator).
// Its pages go in survey.R.id.instabug_fragment_container. The short method names are the ones
// the project's survey pages call.
package com.instabug.survey.ui;

import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.instabug.survey.R;
import com.instabug.survey.models.Survey;

import lib.feedback.survey.ui.ActivityStage;
import lib.feedback.survey.ui.SurveyHost;

import survey.presentation.DialogHeightCalculator;
import survey.presentation.SurveyPresenter;
import survey.ui.question.SurveyPageFactory;
import survey.util.SurveyHelper;

public class SurveyActivity extends AppCompatActivity implements SurveyHost {
    private Survey survey;
    private ActivityStage stage = ActivityStage.PRIMARY;
    private FrameLayout container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        survey = (Survey) getIntent().getSerializableExtra("survey");
        container = new FrameLayout(this);
        container.setId(R.id.instabug_fragment_container);
        FrameLayout root = new FrameLayout(this);
        root.addView(container, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        setContentView(root);
        if (savedInstanceState == null && survey != null) {
            getSupportFragmentManager().beginTransaction()
                .replace(R.id.instabug_fragment_container, SurveyPageFactory.createPage(survey, false))
                .commit();
        }
    }

    /** The survey shown. */
    public Survey c() {
        return survey;
    }

    /** The dialog's stage. */
    public ActivityStage b() {
        return stage;
    }

    /** The dialog's stage (as b()). */
    public ActivityStage d() {
        return stage;
    }

    /** Moves the dialog to a stage: its height follows. */
    public void a(ActivityStage stage, boolean animate) {
        this.stage = stage;
        ViewGroup.LayoutParams params = container.getLayoutParams();
        params.height = DialogHeightCalculator.calculateDialogHeight(this, stage);
        container.setLayoutParams(params);
    }

    /** Whether a touch outside the dialog closes it. */
    public void c(boolean closesOnTouchOutside) {
        setFinishOnTouchOutside(closesOnTouchOutside);
    }

    /** Closes an NPS survey from its page. */
    public void a(Survey survey) {
        dismissNpsOrConditionalSurvey(survey);
    }

    /** Closes a survey from its page. */
    public void b(Survey survey) {
        dismissSurvey(survey);
    }

    @Override
    public void dismissSurvey(Survey survey) {
        survey.dismiss();
        close();
    }

    @Override
    public void dismissNpsOrConditionalSurvey(Survey survey) {
        survey.dismiss();
        close();
    }

    private void close() {
        SurveyPresenter.getInstance().setShowing(false);
        SurveyHelper.notifySurveyDismissed();
        finish();
    }
}
