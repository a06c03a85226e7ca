/*
 * Picks the thank-you title and subtitle for a survey and decides whether the powered-by footer
 * shows. Both text methods map the survey type the same way. Type 0 passes the survey's own text
 * through a custom placeholder, type 1 returns the survey's text unchanged, and type 2 passes a
 * bundled string resource through a store-rating placeholder. Any other type, a null survey or a
 * cleared view yields an empty string.
 */
package survey.thanks;

import androidx.fragment.app.Fragment;

import com.instabug.library.Feature;
import com.instabug.library.InstabugCustomTextPlaceHolder;
import com.instabug.library.core.InstabugCore;
import com.instabug.library.core.ui.BasePresenter;
import com.instabug.library.util.PlaceHolderUtils;
import com.instabug.survey.R;
import com.instabug.survey.models.Survey;

import java.lang.ref.WeakReference;

public class ThanksPresenterImpl extends BasePresenter<ThanksContract.ThanksView> implements ThanksContract.ThanksPresenter {
    public ThanksPresenterImpl(ThanksContract.ThanksView view) {
        super(view);
    }

    public void updateFooter() {
        WeakReference<ThanksContract.ThanksView> viewRef = view;
        // The view is held weakly, so both the reference and its target are checked before any
        // callback is made.
        if (viewRef == null) return;

        ThanksContract.ThanksView view = viewRef.get();
        if (view == null) return;

        if (InstabugCore.getFeatureState(Feature.WHITE_LABELING) == Feature.State.ENABLED) {
            view.hidePoweredBy();
        } else {
            view.showPoweredBy();
        }

    }

    public String getSubtitle(Survey survey) {
        ThanksContract.ThanksView view = this.view.get();
        if (view == null || survey == null) return "";
        // The fragment is used only in the type 2 case, to load the string resource that serves as
        // the placeholder fallback.
        Fragment fragment = (Fragment) view.getViewContext();
        switch (survey.getType()) {
            case 0:
                return PlaceHolderUtils.getPlaceHolder(InstabugCustomTextPlaceHolder.Key.SURVEYS_CUSTOM_THANKS_SUBTITLE, survey.getThankYouMessage());
            case 1:
                // For example, a type 1 survey whose thank-you message is "Thanks!" returns
                // "Thanks!" as is, with no placeholder lookup.
                return survey.getThankYouMessage();
            case 2:
                return PlaceHolderUtils.getPlaceHolder(InstabugCustomTextPlaceHolder.Key.SURVEYS_STORE_RATING_THANKS_SUBTITLE, fragment.getString(R.string.instabug_store_rating_survey_thanks_subtitle));
            default:
                return "";
        }
    }

    public String getTitle(Survey survey) {
        // Follows the same type mapping as getSubtitle, but uses the title keys, the survey's
        // thank-you title and the title resource.
        ThanksContract.ThanksView view = this.view.get();
        if (view == null || survey == null) return "";
        Fragment fragment = (Fragment) view.getViewContext();
        switch (survey.getType()) {
            case 0:
                return PlaceHolderUtils.getPlaceHolder(InstabugCustomTextPlaceHolder.Key.SURVEYS_CUSTOM_THANKS_TITLE, survey.getThankYouTitle());
            case 1:
                return survey.getThankYouTitle();
            case 2:
                return PlaceHolderUtils.getPlaceHolder(InstabugCustomTextPlaceHolder.Key.SURVEYS_STORE_RATING_THANKS_TITLE, fragment.getString(R.string.instabug_store_rating_survey_thanks_title));
            default:
                return "";
        }
    }
}
