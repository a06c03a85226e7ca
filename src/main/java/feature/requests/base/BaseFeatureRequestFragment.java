/*
 * Abstract base for the feature request fragments that adds nothing of its own and passes the
 * presenter, the contract and the isInstabugPosition flag unchanged to BaseViewFragment.
 */
package feature.requests.base;

import feature.requests.common.FeatureRequestsContract;

/**
 * Base class for the Feature request fragments.
 */
public abstract class BaseFeatureRequestFragment extends BaseViewFragment {

    public BaseFeatureRequestFragment(BaseFragmentContract.Presenter presenter, FeatureRequestsContract presenterContract, boolean isInstabugPosition) {
        super(presenter, presenterContract, isInstabugPosition);
    }
}
