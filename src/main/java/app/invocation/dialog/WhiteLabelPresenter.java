package app.invocation.dialog;

import app.mirobex.CacheManager;

import com.instabug.library.Feature;
import com.instabug.library.core.ui.BasePresenter;

/**
 * The type White label view presenter.
 * Sets the view's ui based on white labeling state
 */
public class WhiteLabelPresenter extends BasePresenter<BrandingContract.WhiteLabelView> {

    public WhiteLabelPresenter(BrandingContract.WhiteLabelView view) {
        super(view);
    }

    public void release() {

    }

    /**
     * Does nothing if the view is gone; otherwise showLoading always comes before either the
     * default or the white-labeled UI.
     */
    public void updateView() {
        if (view != null) {
            BrandingContract.WhiteLabelView v = view.get();
            if (v != null) {
                notifyLoading();
                if (isWhiteLabelingEnabled()) {
                    v.showWhiteLabeledUi();
                } else {
                    v.showDefaultUi();
                }
            }
        }
    }

    private void notifyLoading() {
        if (view != null) {
            BrandingContract.WhiteLabelView v = view.get();
            if (v != null) {
                v.showLoading();
            }
        }
    }

    /**
     * Checks whether the custom branding is enabled or not
     *
     * @return true if the custom branding is enabled, and false otherwise
     */
    public boolean isWhiteLabelingEnabled() {
        // Only the ENABLED state counts; any other cached state leads to the default UI.
        return CacheManager.getInstance().getFeatureState(Feature.WHITE_LABELING) == Feature.State.ENABLED;
    }

}
