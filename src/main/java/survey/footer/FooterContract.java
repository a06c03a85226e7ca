/*
 * Declares the view that shows either a white-label or default footer inside a fragment, plus its
 * presenter.
 */
package survey.footer;

import androidx.fragment.app.Fragment;

import com.instabug.library.core.ui.BaseContract;

public interface FooterContract {
    interface FooterView extends BaseContract.View<Fragment> {
        void showWhiteLabelFooter();

        void showDefaultFooter();
    }

    interface FooterPresenter extends BaseContract.Presenter {
    }
}
