package app.sdk.survey.announcement.view.fragments.announcement;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.sdk.survey.announcement.AnnouncementItem;

/**
 * Makes the page of an announcement page (type 100) for an announcement item; the item goes in the page's arguments under
 * "announcement_item".
 */
public class AnnouncementFragmentFactory {

    public static Fragment create(AnnouncementItem item) {
        Bundle args = new Bundle();
        args.putSerializable("announcement_item", item);
        Fragment fragment = new AnnouncementFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
