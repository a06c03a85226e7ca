package app.invocation.dialog;

import android.app.Activity;
import android.net.Uri;

import com.instabug.library.core.ui.BaseContract;
import com.instabug.library.invocation.invocationdialog.InstabugDialogItem;

import java.util.ArrayList;

/**
 * The invocation dialog: the screen listing the prompt options (DialogView) and what its
 * presenter does for it (DialogActions).
 */
public interface DialogContract {

    interface DialogView extends BaseContract.View<Activity> {
        /** Animation resources for moving between levels of the menu. */
        int getFadeInAnimation();

        int getSlidInLeftAnimation();

        int getSlidOutLeftAnimation();

        int getSlidInRightAnimation();

        int getSlidOutRightAnimation();

        /** Shows a level of the menu under its title. */
        void setContent(String title, ArrayList<InstabugDialogItem> items);

        /** The selected option needs no screenshot taken first. */
        void onInitialScreenShotNotRequired();
    }

    interface DialogActions {
        void dismissOnboarding();

        void selectItem(InstabugDialogItem item, Uri attachedBitmapUri);

        void deleteUris(Uri... attachedBitmapUris);

        void checkScreenshotRequired(InstabugDialogItem item);
    }
}
