package sdk.shared.library.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;

import app.invocation.dialog.PromptDialogItem;

import com.instabug.library.core.plugin.PluginPromptOption;
import com.instabug.library.invocation.InvocationManager;
import com.instabug.library.invocation.invocationdialog.InstabugDialogItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Shows the invocation dialog: a list of the prompt options, or of an option's sub-items. Picking
 * an entry opens its sub-items, or invokes the option at the root of the entry with the
 * screenshot and the titles chosen under the root.
 */
public class InvocationDialogManager {
    private static InvocationDialogManager instance;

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
        item.setOrder(option.getOrder());
        item.setParent(parent);
        return item;
    }

    /** Lists an option's sub-items under its title. */
    public void showSubItemsDialog(Activity activity, Uri uri, String title, ArrayList<InstabugDialogItem> subItems) {
        show(activity, uri, title, subItems);
    }

    private void show(final Activity activity, final Uri uri, String title, final List<InstabugDialogItem> items) {
        String[] titles = new String[items.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = items.get(i).getTitle();
        }
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setItems(titles, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        select(activity, uri, items.get(which));
                    }
                })
                .show();
    }

    private void select(Activity activity, Uri uri, InstabugDialogItem item) {
        if (item.getSubItems() != null && !item.getSubItems().isEmpty()) {
            show(activity, uri, item.getTitle(), item.getSubItems());
            return;
        }
        List<String> titlePath = new ArrayList<>();
        InstabugDialogItem root = item;
        while (root.getParent() != null) {
            titlePath.add(root.getTitle());
            root = root.getParent();
        }
        Collections.reverse(titlePath);
        for (PluginPromptOption option : InvocationManager.getInstance().getAvailablePromptOptions()) {
            if (option.getOrder() == root.getOrder() && option.getTitle().equals(root.getTitle())) {
                option.invoke(uri, titlePath.toArray(new String[0]));
                return;
            }
        }
    }
}
