package survey.footer;

import com.instabug.library.Feature;
import com.instabug.library.core.InstabugCore;
import com.instabug.library.core.ui.BasePresenter;

import java.lang.ref.WeakReference;

/**
 * Decides which type of footer must be attached, depending on whether white labeling is enabled,
 * and lets the view attach it
 */

public class FooterPresenterImpl extends BasePresenter<FooterContract.FooterView> implements FooterContract.FooterPresenter {

    public FooterPresenterImpl(FooterContract.FooterView view) {
        super(view);
    }

    /**
     * Does nothing when the view is unset or collected. Enabled white labeling selects the
     * white-label footer, and every other state selects the default one.
     */
    public void updateFooter() {
        WeakReference<FooterContract.FooterView> viewRef = this.view;
        if (viewRef == null) return;

        FooterContract.FooterView view = viewRef.get();
        if (view == null) return;

        if (InstabugCore.getFeatureState(Feature.WHITE_LABELING) == Feature.State.ENABLED) {
            view.showWhiteLabelFooter();
        } else {
            view.showDefaultFooter();
        }

    }
}
