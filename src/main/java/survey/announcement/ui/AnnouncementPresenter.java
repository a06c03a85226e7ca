/*
 * Records what the user did with an announcement and tints its view. dismissAnnouncement and
 * completeAnnouncement mark the announcement, then share saveAnnouncement. saveAnnouncement writes
 * the announcement to the announcement cache and stamps the last announcement time. Only while the
 * view and its context are still present does it also remove cached assets for type 100, start the
 * announcement submitter service and clear the loading state. updateColors reads the primary
 * colour and passes it to one of two view setters.
 */
package survey.announcement.ui;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import app.sdk.survey.announcement.Announcement;
import app.storage.PreferenceStore;

import com.instabug.library.Instabug;
import com.instabug.library.core.ui.BasePresenter;
import com.instabug.survey.announcements.cache.AnnouncementCacheManager;
import com.instabug.survey.announcements.network.InstabugAnnouncementSubmitterService;

public class AnnouncementPresenter
        extends BasePresenter<AnnouncementContract.AnnouncementView> {

    public AnnouncementPresenter(AnnouncementContract.AnnouncementView view) {
        super(view);
    }

    /**
     * Returns early when the view or its context is gone; isNoetButton picks which setter receives
     * the SDK's primary colour.
     */
    public void updateColors(boolean isNoetButton) {
        // this.view.get() can yield null, as the check below shows, so it is read once into a
        // local and tested before use.
        final AnnouncementContract.AnnouncementView view = this.view.get();

        if (view == null || view.getViewContext() == null) {
            return;
        }

        FragmentActivity context = view.getViewContext();
        if (context != null) {
            int color = Instabug.getPrimaryColor();


            if (isNoetButton) {
                view.setButtonColor(color);
            } else {
                view.setColor(color);
            }
        }
    }

    /**
     * A null announcement is ignored; otherwise it is marked dismissed before saving so the cached
     * copy carries the new state.
     */
    public void dismissAnnouncement(Announcement announcement) {
        if (announcement != null) {
            announcement.markDismissed();
            this
                    .saveAnnouncement(
                            announcement);
        }
    }

    public void completeAnnouncement(Announcement announcement) {
        if (announcement != null) {
            announcement.markCompleted();
            this
                    .saveAnnouncement(
                            announcement);
        }
    }

    private void saveAnnouncement(Announcement
                                          announcement) {
        // Caching and the timestamp come before the view check, so they are kept even when the
        // screen is already gone.
        AnnouncementCacheManager.updateAnnouncement(
                announcement);
        PreferenceStore
                .getInstance()
                .setLastAnnouncementTime(System.currentTimeMillis());
        final AnnouncementContract.AnnouncementView view =
                this.view.get();
        if (view == null ||
                view.getViewContext() == null) {
            return;
        }
        if (announcement.getType() == 100) {
            AnnouncementCacheManager.deleteAnnouncementAssets();
        }
        // sync
        Intent intent = new Intent(view.getViewContext(),
                InstabugAnnouncementSubmitterService.class);
        // Building the intent needs the view's context, which is why the service start and
        // setLoading(false) come after the null check.
        InstabugAnnouncementSubmitterService.a(view.getViewContext(), intent);
        view.setLoading(false);

    }
}
