package app.sdk.survey.announcement.view.fragments.survey;

import androidx.fragment.app.Fragment;

import app.sdk.survey.announcement.AnnouncementItem;
import app.sdk.survey.announcement.view.fragments.announcement.AnnouncementFragmentFactory;

/**
 * Makes the page of an announcement shown as a survey page (type 101) for an announcement item: the
 * same announcement page as type 100's, the item in its arguments under "announcement_item".
 */
public class SurveyFragmentFactory {

    public static Fragment create(AnnouncementItem item) {
        return AnnouncementFragmentFactory.create(item);
    }
}
