/*
 * Defines the callbacks a Fragment-backed view implements to show default, white-labeled or
 * loading UI.
 */
package app.invocation.dialog;

import androidx.fragment.app.Fragment;

import com.instabug.library.core.ui.BaseContract;

public interface BrandingContract {
    interface WhiteLabelView extends BaseContract.View<Fragment> {
        void showDefaultUi();

        void showWhiteLabeledUi();

        void showLoading();
    }
}
