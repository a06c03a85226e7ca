/*
 * Declares callbacks for displaying an announcement, either as the next one in line or directly.
 */
package survey.announcement.ui;

import app.sdk.survey.announcement.Announcement;

public interface AnnouncementNavigator {
    void showNextAnnouncement(Announcement announcement);

    void showAnnouncement(Announcement announcementToBeShown);
}
