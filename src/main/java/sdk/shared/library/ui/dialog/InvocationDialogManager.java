package sdk.shared.library.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import app.invocation.dialog.PromptDialogItem;

import com.instabug.library.core.plugin.PluginPromptOption;
import com.instabug.library.invocation.InvocationManager;
import com.instabug.library.invocation.invocationdialog.InstabugDialogItem;
import com.instabug.library.invocation.invocationdialog.InvocationDialogActivity;

import java.util.ArrayList;

/**
 * Shows the invocation dialog: a list of the prompt options, or of an option's sub-items, on the
 * SDK's dialog screen, whose DialogPresenter opens an entry's sub-items or invokes the option at
 * its root. The screen shows the title and items of the dialog asked for last.
 */
public class InvocationDialogManager {
    private static InvocationDialogManager instance;

    private String title;
    private ArrayList<InstabugDialogItem> items = new ArrayList<>();

    public static synchronized InvocationDialogManager getInstance() {
        if (instance == null) {
            instance = new InvocationDialogManager();
        }
        return instance;
    }

    /** Lists every available prompt option. */
    public void showInvocationDialog(Activity activity, Uri uri) {
        ArrayList<InstabugDialogItem> items = new ArrayList<>();
        for (PluginPromptOption option : InvocationManager.getInstance().getAvailablePromptOptions()) {
            items.add(getDialogItem(option, null));
        }
        show(activity, uri, null, items);
    }

    /** The dialog entry of an option, under the given parent entry (null at the top). */
    public InstabugDialogItem getDialogItem(PluginPromptOption option, InstabugDialogItem parent) {
        PromptDialogItem item = new PromptDialogItem();
        item.setTitle(option.getTitle());
        item.setDescription(option.getDescription());
        item.setInitialScreenshotRequired(option.isInitialScreenshotRequired());
        item.setOrder(option.getOrder());
        item.setParent(parent);
        return item;
    }

    /** Lists an option's sub-items under its title. */
    public void showSubItemsDialog(Activity activity, Uri uri, String title, ArrayList<InstabugDialogItem> subItems) {
        show(activity, uri, title, subItems);
    }

    private synchronized void show(Activity activity, Uri uri, String title, ArrayList<InstabugDialogItem> items) {
        this.title = title;
        this.items = items;
        activity.startActivity(new Intent(activity, InvocationDialogActivity.class)
                .putExtra(InvocationDialogActivity.EXTRA_SCREENSHOT, uri));
    }

    /** The dialog's title; null for the prompt's own. */
    public synchronized String getTitle() {
        return title;
    }

    public synchronized ArrayList<InstabugDialogItem> getItems() {
        return items;
    }
}
