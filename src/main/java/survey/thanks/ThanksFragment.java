/*
 * Shows the thank-you screen that follows a survey, with a themed title, a subtitle, an image and
 * a powered-by footer. onCreate assigns the presenter, and initViews depends on it: the presenter
 * supplies title and subtitle text for the survey stored in the arguments. Through updateFooter,
 * the presenter then calls back showPoweredBy or hidePoweredBy. After the first layout pass, the
 * image and both texts animate in a staggered order. The image's bottom margin changes only when
 * the hosting activity reports its primary stage.
 */
package survey.thanks;

import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import lib.feedback.survey.ui.ActivityStage;

import com.instabug.library.Instabug;
import com.instabug.library.InstabugColorTheme;
import com.instabug.library.core.ui.InstabugBaseFragment;
import com.instabug.library.util.Colorizer;
import com.instabug.survey.R;
import com.instabug.survey.models.Survey;
import com.instabug.survey.ui.SurveyActivity;

import java.io.Serializable;

import survey.util.PoweredByHelper;

public class ThanksFragment extends InstabugBaseFragment<ThanksPresenterImpl> implements ThanksContract.ThanksView {
    /**
     * newInstance writes the survey under this key and getSurvey reads it back, so both must see
     * the same value.
     */
    public static String surveyKey = "key_survey";
    public ImageView thanksImage;
    public TextView titleTextView;
    public TextView subtitleTextView;

    public LinearLayout poweredByLayoutContainer;

    public ThanksFragment() {
        // Required empty public constructor
    }

    @Override
    public int getLayout() {
        return R.layout.instabug_survey_fragment_thanks_dialog;
    }

    @Override
    public void initViews(View rootView, Bundle savedInstanceState) {
        // The text views must be found before bindTitle and bindSubtitle run, because those
        // methods write into them.
        thanksImage = (ImageView) findViewById(R.id.instabug_img_thanks);
        titleTextView = (TextView) findViewById(R.id.txt_thanks_title);
        subtitleTextView = (TextView) findViewById(R.id.txtSubTitle);
        bindTitle();
        bindSubtitle();
        // This container must be assigned before presenter.updateFooter, because showPoweredBy
        // fills it.
        poweredByLayoutContainer = (LinearLayout) findViewById(R.id.instabug_pbi_container);

        // The light theme colors the title with the primary color; every other theme uses plain
        // white.
        if (Instabug.getTheme() == InstabugColorTheme.InstabugColorThemeLight) {
            titleTextView.setTextColor(Instabug.getPrimaryColor());
        } else {
            titleTextView.setTextColor(ContextCompat.getColor(getContext(), android.R.color.white));
        }

        thanksImage.setColorFilter(Instabug.getPrimaryColor());
        // The background drawable is tinted with the primary color, so the image matches the color
        // filter applied above.
        thanksImage.setBackgroundDrawable(Colorizer.getPrimaryColorTintedDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_thanks_background)));

        // The presenter reads the white-labeling feature state and calls back hidePoweredBy when
        // it is enabled, otherwise showPoweredBy.
        presenter.updateFooter();

        startEntryAnimations();
        adjustLogoMargin();
    }

    /******** MvpImpl Related: *******/
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews calls presenter methods, so the presenter has to be set here.
        presenter = new ThanksPresenterImpl(this);
    }

    public static ThanksFragment newInstance(Survey survey) {
        ThanksFragment thanksFragment = new ThanksFragment();
        Bundle args = new Bundle();
        // The survey goes into the arguments bundle as a Serializable, so getSurvey can read it
        // back from there later.
        args.putSerializable(ThanksFragment.surveyKey, survey);
        thanksFragment.setArguments(args);
        return thanksFragment;
    }

    /******** Preparation Helpers: *******/
    private void bindTitle() {
        String title = presenter.getTitle(getSurvey());
        titleTextView.setText(title);
    }

    private void bindSubtitle() {
        String subtitle = presenter.getSubtitle(getSurvey());
        subtitleTextView.setText(subtitle);
    }

    private void adjustLogoMargin() {
        // Only adjust the logo margin when the hosting SurveyActivity is in its primary stage
        if (getActivity() == null || ((SurveyActivity) getActivity()).d() == null || ((SurveyActivity) getActivity()).d() != ActivityStage.PRIMARY)
            return;
        // The host activity is cast to SurveyActivity above, so any other host would throw
        // ClassCastException before this point.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) thanksImage.getLayoutParams();
        // setMargins takes pixels, so this sets a bottom margin of 16 pixels and resets the other
        // three margins to zero.
        params.setMargins(0, 0, 0, 16);
        thanksImage.setLayoutParams(params);
    }

    /********* Animations Helpers: *********/
    private void startEntryAnimations() {
        final Animation imageAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.ib_srv_anim_fade_in_scale);
        final Animation titleAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.ib_srv_anim_fly_in);
        final Animation subTitleAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.ib_srv_anim_fly_in);
        // The image starts at once, the title 300 ms later and the subtitle 400 ms later, so the
        // three arrive one after another.
        titleAnimation.setStartOffset(300);
        subTitleAnimation.setStartOffset(400);
        // Starting the animations in a global-layout callback makes them run on views that have
        // already been measured and placed.
        titleTextView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first, so later layout passes do not restart the
                // animations.
                titleTextView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                thanksImage.startAnimation(imageAnimation);
                titleTextView.startAnimation(titleAnimation);
                subtitleTextView.startAnimation(subTitleAnimation);
            }
        });
    }


    /******** Interfacing Helpers: *******/
    @Nullable
    private Survey getSurvey() {
        // Without arguments this returns null, and the presenter then yields empty title and
        // subtitle strings.
        if (getArguments() != null) {
            Serializable bundleExtra = getArguments().getSerializable(surveyKey);
            return (Survey) bundleExtra;
        }
        return null;
    }

    @Override
    public void showPoweredBy() {
        PoweredByHelper.setupPoweredBy(getContext(), poweredByLayoutContainer);
    }

    @Override
    public void hidePoweredBy() {
        // Hiding works on the whole root view, while showing works on the container found in
        // initViews.
        PoweredByHelper.hidePoweredBy(getView());
    }
}
