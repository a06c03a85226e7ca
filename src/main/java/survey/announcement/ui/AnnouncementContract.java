package survey.announcement.ui;

import b.c.a.e_2;

import com.instabug.library.core.ui.BaseContract;

public interface AnnouncementContract {

    /**
     * View for AnnouncementPresenter, which calls setLoading(false) after each save.
     */
    interface AnnouncementView extends BaseContract.View<e_2> {
        void setColor(int color);

        void setLoading(boolean isLoading);

        void setButtonColor(int buttonColor);
    }

}
