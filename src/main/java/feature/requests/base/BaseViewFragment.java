package feature.requests.base;

import androidx.fragment.app.Fragment;

import feature.requests.common.FeatureRequestsContract;

/**
 * Base of the feature-request screens: it keeps the screen's presenter, the contract of the
 * screen hosting it, and whether it is placed where the SDK's own screens are.
 */
public abstract class BaseViewFragment extends Fragment {
    protected final BaseFragmentContract.Presenter presenter;
    protected final FeatureRequestsContract presenterContract;
    protected final boolean isInstabugPosition;

    public BaseViewFragment(BaseFragmentContract.Presenter presenter, FeatureRequestsContract presenterContract,
                            boolean isInstabugPosition) {
        this.presenter = presenter;
        this.presenterContract = presenterContract;
        this.isInstabugPosition = isInstabugPosition;
    }
}
