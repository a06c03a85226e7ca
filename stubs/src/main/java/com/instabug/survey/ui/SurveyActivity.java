// Stand-in for the Instabug SDK (not served here): the screen a survey (its "survey" extra) is
// shown in, as a dialog at the bottom whose height follows its stage (DialogHeightCalculator).
// Its pages go in survey.R.id.instabug_fragment_container, each made by SurveyPageFactory, and tell
// this screen when their question is answered, by choosing an option or by the Submit button under
// them (a page with no answer shows its own message). Once every question has its answer the survey
// is answered: it is kept so in SurveysCacheManager, its answers go to SurveyHelper.sendSurveyAnswers,
// a store-rating survey opens the app's store page when PlayStoreHelper found the app live, and the
// page moves on to the thanks page. Closing the survey dismisses it; the survey stops showing
// (SurveyPresenter) as the screen finishes. The short method names are the ones the project's
// survey pages call.
package com.instabug.survey.ui;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.sdk.survey.settings.SurveyCallbacks;

import com.google.android.material.button.MaterialButton;
import com.instabug.library.util.AttrResolver;
import com.instabug.survey.R;
import com.instabug.survey.cache.SurveysCacheManager;
import com.instabug.survey.models.Survey;

import lib.feedback.survey.model.SurveyQuestion;
import lib.feedback.survey.ui.ActivityStage;
import lib.feedback.survey.ui.SurveyHost;

import survey.presentation.DialogHeightCalculator;
import survey.presentation.SurveyPresenter;
import survey.ui.question.BaseQuestionFragment;
import survey.ui.question.QuestionListener;
import survey.ui.question.SurveyPageFactory;
import survey.util.PlayStoreHelper;
import survey.util.SurveyHelper;

public class SurveyActivity extends AppCompatActivity implements SurveyHost, QuestionListener {
    private Survey survey;
    private ActivityStage stage = ActivityStage.PRIMARY;
    private FrameLayout container;
    private View submit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        survey = (Survey) getIntent().getSerializableExtra("survey");
        container = new FrameLayout(this);
        container.setId(R.id.instabug_fragment_container);
        MaterialButton button = new MaterialButton(this);
        button.setText(R.string.instabug_str_survey_submit);
        button.setOnClickListener(v -> submitPage());
        submit = button;
        LinearLayout dialog = new LinearLayout(this);
        dialog.setOrientation(LinearLayout.VERTICAL);
        dialog.setBackgroundColor(AttrResolver.getBackgroundColor(this));
        dialog.addView(container, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.addView(submit, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        FrameLayout root = new FrameLayout(this);
        root.addView(dialog, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        setContentView(root);
        if (savedInstanceState == null && survey != null) {
            getSupportFragmentManager().beginTransaction()
                .replace(R.id.instabug_fragment_container, SurveyPageFactory.createPage(survey, false))
                .commit();
        }
    }

    /** Each question page tells this screen when its question is answered. */
    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof BaseQuestionFragment) {
            ((BaseQuestionFragment) fragment).setListener(this);
        }
    }

    private BaseQuestionFragment page() {
        Fragment page = getSupportFragmentManager().findFragmentById(R.id.instabug_fragment_container);
        return page instanceof BaseQuestionFragment ? (BaseQuestionFragment) page : null;
    }

    /** Submit: the page's answer, or its message when it has none. */
    private void submitPage() {
        BaseQuestionFragment page = page();
        if (page != null && page.getAnswer() != null) {
            onQuestionAnswered(page.question);
        }
    }

    @Override
    public void onQuestionAnswered(SurveyQuestion question) {
        boolean done = true;
        for (SurveyQuestion q : survey.getQuestions()) {
            done &= q.getAnswer() != null;
        }
        if (done) {
            survey.setAnswered(true);
            SurveysCacheManager.insertSurvey(survey);
            SurveyHelper.sendSurveyAnswers(survey);
            submit.setVisibility(View.GONE);
            if (survey.isStoreRatingSurvey() && SurveyCallbacks.isAppLive()) {
                PlayStoreHelper.openPlayStore(this);
            }
        }
        page().showSurvey(survey, done);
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
        close(survey);
    }

    @Override
    public void dismissNpsOrConditionalSurvey(Survey survey) {
        close(survey);
    }

    private void close(Survey survey) {
        survey.dismiss();
        SurveysCacheManager.insertSurvey(survey);
        SurveyHelper.notifySurveyDismissed();
        finish();
    }

    @Override
    public void finish() {
        SurveyPresenter.getInstance().setShowing(false);
        super.finish();
    }
}
