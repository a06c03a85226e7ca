package feature.requests.base;

import com.instabug.library.core.ui.BaseContract;

/**
 * The roles of a feature-request screen's base fragment.
 */
public interface BaseFragmentContract {
    interface Presenter extends BaseContract.Presenter {
    }
}
