package survey.thanks;

import androidx.fragment.app.Fragment;

import com.instabug.library.core.ui.BaseContract;

/**
 * View contract that defines the interactions that can be performed between a view and its
 * presenter
 */
public interface ThanksContract {
    /**
     * Implemented by ThanksFragment. The presenter uses it only to toggle the powered-by footer.
     */
    interface ThanksView extends BaseContract.View<Fragment> {
        void showPoweredBy();

        void hidePoweredBy();
    }

    interface ThanksPresenter extends BaseContract.Presenter {
    }
}
