// Stand-in for the Instabug SDK (not served here): its invocation dialog, the screen the prompt is
// shown on. It is the project's DialogContract.DialogView: it lists through DialogAdapter the items
// that InvocationDialogManager was last asked to show, and hands each choice to DialogPresenter,
// which opens an entry's sub-items or invokes its option; the screen closes once an option runs.
// Its "powered by" footer follows WhiteLabelPresenter (white labelling is never granted). Back goes
// up a level, or closes the prompt and deletes the screenshot taken for it.
package com.instabug.library.invocation.invocationdialog;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.invocation.dialog.BrandingContract;
import app.invocation.dialog.DialogAdapter;
import app.invocation.dialog.DialogContract;
import app.invocation.dialog.DialogPresenter;
import app.invocation.dialog.WhiteLabelPresenter;

import com.instabug.library.R;

import sdk.shared.library.ui.dialog.InvocationDialogManager;

import survey.util.PoweredByHelper;

import java.util.ArrayList;

public class InvocationDialogActivity extends AppCompatActivity
        implements DialogContract.DialogView, AdapterView.OnItemClickListener {
    public static final String EXTRA_SCREENSHOT = "screenshot";

    private final DialogAdapter adapter = new DialogAdapter();
    private DialogPresenter presenter;
    private ListView options;
    private View footer;
    private Uri screenshot;
    /** The footer, a part of this screen rather than a fragment of its own. */
    private final BrandingContract.WhiteLabelView footerView = new BrandingContract.WhiteLabelView() {
        @Override
        public void showLoading() {
            footer.setVisibility(View.INVISIBLE);
        }

        @Override
        public void showDefaultUi() {
            PoweredByHelper.setupPoweredBy(InvocationDialogActivity.this, footer);
        }

        @Override
        public void showWhiteLabeledUi() {
            PoweredByHelper.hidePoweredBy(footer);
        }

        @Override
        public Fragment getViewContext() {
            return null;
        }

        @Override
        public void finishActivity() {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ib_dialog_prompt);
        screenshot = getIntent().getParcelableExtra(EXTRA_SCREENSHOT);
        options = findViewById(R.id.instabug_prompt_options);
        footer = findViewById(R.id.instabug_pbi_container);
        options.setAdapter(adapter);
        options.setOnItemClickListener(this);
        presenter = new DialogPresenter(this);
        InvocationDialogManager manager = InvocationDialogManager.getInstance();
        setContent(manager.getTitle(), manager.getItems());
        new WhiteLabelPresenter(footerView).updateView();
        presenter.startTimeoutIfShaken();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        InstabugDialogItem item = adapter.getItemAt(position);
        presenter.checkScreenshotRequired(item);
        presenter.selectItem(item, screenshot);
        if (item.getSubItems() == null || item.getSubItems().isEmpty()) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        if (presenter.hasSelection()) {
            presenter.goBack();
            InstabugDialogItem level = presenter.selectedItem;
            InvocationDialogManager manager = InvocationDialogManager.getInstance();
            setContent(level == null ? manager.getTitle() : getTitle().toString(),
                level == null ? manager.getItems() : level.getSubItems());
        } else {
            presenter.deleteUris(screenshot);
            super.onBackPressed();
        }
    }

    @Override
    public void setContent(String title, ArrayList<InstabugDialogItem> items) {
        setTitle(title == null ? getString(R.string.instabug_str_prompt_title) : title);
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
        options.startAnimation(AnimationUtils.loadAnimation(this, presenter.getInAnimation()));
    }

    /** The option chosen needs no screenshot: the one taken for it goes. */
    @Override
    public void onInitialScreenShotNotRequired() {
        presenter.deleteUris(screenshot);
        screenshot = null;
    }

    @Override
    public int getFadeInAnimation() {
        return android.R.anim.fade_in;
    }

    @Override
    public int getSlidInLeftAnimation() {
        return android.R.anim.slide_in_left;
    }

    @Override
    public int getSlidOutLeftAnimation() {
        return R.anim.ib_anim_slide_out_left;
    }

    @Override
    public int getSlidInRightAnimation() {
        return R.anim.ib_anim_slide_in_right;
    }

    @Override
    public int getSlidOutRightAnimation() {
        return android.R.anim.slide_out_right;
    }

    @Override
    public Activity getViewContext() {
        return this;
    }

    @Override
    public void finishActivity() {
        finish();
    }
}
