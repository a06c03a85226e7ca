/*
 * Swaps survey and announcement screens into the shared fragment container and opens web links.
 * navigateByType picks the screen from the announcement's type. Each opener builds its fragment
 * from the announcement's first item, and replaceFragment commits the swap with the given
 * animations.
 */
package survey.announcement.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import androidx.fragment.app.FragmentManager;

import app.sdk.survey.announcement.Announcement;
import app.sdk.survey.announcement.view.fragments.announcement.AnnouncementFragmentFactory;
import app.sdk.survey.announcement.view.fragments.survey.SurveyFragmentFactory;

import com.instabug.survey.R;

public class SurveyFragmentNavigator {

    public static void navigateByType(FragmentManager fragmentManager, Announcement announcement) {
        // Type 101 opens the survey screen without animation, and type 100 the announcement screen
        // flying in from and out to the bottom; any other type changes nothing.
        switch (announcement.getType()) {
            case 101 :
                openSurveyFragment(fragmentManager, announcement);
                break;
            case 100:
                openAnnouncementFragment(fragmentManager,
                        announcement,
                        R.anim.instabug_anim_flyin_from_bottom,
                        R.anim.instabug_anim_flyout_to_bottom);
                break;
        }
    }

    public static void openSurveyFragment(FragmentManager fragmentManager,
                                          Announcement announcement) {
        // Only the first item is used; an empty item list makes get(0) throw
        // IndexOutOfBoundsException.
        Fragment fragment = SurveyFragmentFactory
                .create(announcement.getItems().get(0));

        replaceFragment(fragmentManager, fragment, 0, 0);
    }

    public static void openAnnouncementFragment(FragmentManager fragmentManager,
                                                Announcement announcement,
                                                int enterAnim,
                                                int exitAnim) {
        Fragment fragment = AnnouncementFragmentFactory
                .create(announcement.getItems().get(0));

        replaceFragment(fragmentManager, fragment, enterAnim, exitAnim);
    }

    public static void replaceFragment(FragmentManager fragmentManager,
                                 Fragment fragment,
                                 int enterAnim,
                                 int exitAnim) {
        // The transaction is not added to the back stack, so Back does not restore the previous
        // fragment; animation ids of 0 mean no animation.
        fragmentManager
                .beginTransaction()
                .setCustomAnimations(enterAnim, exitAnim)
                .replace(R.id.instabug_fragment_container, fragment)
                .commit();
    }

    public static void openLink(Context context, String link) {
        // If no installed app can open the link, startActivity throws ActivityNotFoundException to
        // the caller.
        Intent site = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        context.startActivity(site);
    }
}
