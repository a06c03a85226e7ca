/*
 * Declares the view that AnnouncementPresenter drives, receiving the primary colour for content or
 * buttons and loading-state updates.
 */
package survey.announcement.ui;

import androidx.appcompat.app.AppCompatActivity;

import com.instabug.library.core.ui.BaseContract;

public interface AnnouncementContract {

    interface AnnouncementView extends BaseContract.View<AppCompatActivity> {
        void setColor(int color);

        void setLoading(boolean isLoading);

        void setButtonColor(int buttonColor);
    }

}
