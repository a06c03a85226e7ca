/*
 * Builds one announcement page from the item in its arguments and the announcement in the hosting
 * activity's intent. Both buttons disable themselves, hand the announcement to
 * AnnouncementPresenter and then close the activity. The action button first writes its label as
 * the answer onto the matching item of the intent's announcement.
 */
package app.sdk.survey.announcement.view.fragments.announcement;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.sdk.survey.announcement.Announcement;
import app.sdk.survey.announcement.AnnouncementAsset;
import app.sdk.survey.announcement.AnnouncementItem;

import com.instabug.survey.R;
import com.instabug.survey.announcements.cache.AnnouncementCacheManager;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import survey.announcement.ui.AnnouncementContract;
import survey.announcement.ui.AnnouncementPresenter;

/**
 * The page of an announcement item (its "announcement_item" argument) on the announcement's screen
 * (its "announcement" extra): the item's picture, downloaded into the announcement cache, its title
 * and text, a button that completes the announcement and one that dismisses it. AnnouncementPresenter
 * colours the page, saves and submits the answer, and the screen closes.
 */
public class AnnouncementFragment extends Fragment implements AnnouncementContract.AnnouncementView {
    /**
     * These are fields because the AnnouncementView callbacks below use them; onCreateView assigns
     * them, so those callbacks must not run before it.
     */
    private TextView title;
    private Button action;
    private View dismiss;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.instabug_announcement_page, container, false);
        // Neither value is checked for null, so the page needs both the argument and the intent
        // extra.
        final AnnouncementItem item = (AnnouncementItem) requireArguments().getSerializable("announcement_item");
        final Announcement announcement = (Announcement) requireActivity().getIntent().getSerializableExtra("announcement");
        ImageView image = view.findViewById(R.id.instabug_announcement_image);
        Bitmap picture = null;
        // The picture comes from the first asset that has a cached path and decodes. decodeStream
        // returns null for data it cannot decode, and an IOException is logged, so in both cases
        // the next asset is tried. For assets A (no path), B (decodes) and C, B is shown and C is
        // never opened.
        for (AnnouncementAsset asset : item.getAssets()) {
            String path = AnnouncementCacheManager.getAnnouncementAssetPath(item.getId(), asset.getId());
            if (picture == null && path != null) {
                try (InputStream in = new FileInputStream(path)) {
                    picture = BitmapFactory.decodeStream(in);
                } catch (IOException e) {
                    Log.w("AnnouncementFragment", "picture not read: " + e);
                }
            }
        }
        image.setImageBitmap(picture);
        // With no picture the image is removed from the layout rather than left as empty space.
        image.setVisibility(picture == null ? View.GONE : View.VISIBLE);
        title = view.findViewById(R.id.instabug_announcement_title);
        title.setText(item.getTitle());
        ((TextView) view.findViewById(R.id.instabug_announcement_description)).setText(item.getDescription());
        action = view.findViewById(R.id.instabug_announcement_action);
        action.setText(item.getButton());
        dismiss = view.findViewById(R.id.instabug_announcement_dismiss);

        final AnnouncementPresenter presenter = new AnnouncementPresenter(this);
        presenter.updateColors(true);
        presenter.updateColors(false);
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons are disabled before submitting, so a second tap cannot complete or
                // dismiss the announcement again.
                setLoading(true);
                // The answer goes on the announcement's own item: the arguments may hold a copy.
                for (AnnouncementItem answered : announcement.getItems()) {
                    if (answered.getId() == item.getId()) {
                        // The recorded answer is the button's label, and every item with this id
                        // gets it.
                        answered.setValue(item.getButton());
                    }
                }
                // The answer must already be set here, because this call receives the announcement
                // that carries it. The screen closes only afterwards.
                presenter.completeAnnouncement(announcement);
                finishActivity();
            }
        });
        dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setLoading(true);
                // Dismissing records no answer on any item.
                presenter.dismissAnnouncement(announcement);
                finishActivity();
            }
        });
        return view;
    }

    @Override
    public void setColor(int color) {
        title.setTextColor(color);
    }

    @Override
    public void setButtonColor(int buttonColor) {
        action.setBackgroundTintList(ColorStateList.valueOf(buttonColor));
    }

    @Override
    public void setLoading(boolean isLoading) {
        action.setEnabled(!isLoading);
        dismiss.setEnabled(!isLoading);
    }

    @Override
    public AppCompatActivity getViewContext() {
        // Returns null while the fragment is not attached.
        return (AppCompatActivity) getActivity();
    }

    @Override
    public void finishActivity() {
        // Once the fragment is detached, getActivity returns null and nothing is finished.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }
}
