/*
 * Drives the invocation prompt dialog as a walk over a tree of InstabugDialogItem nodes.
 * selectItem either shows a node's children through the view or, for a leaf, picks the plugin
 * prompt option that matches the leaf's root and invokes it. It keeps the selected node and the
 * enter and exit animation ids the view reads, and swaps them between forward and back navigation.
 * When the dialog was opened by a shake, a 10-second timeout closes it unless a selection or an
 * onboarding dismissal cancels it first.
 */
package app.invocation.dialog;

import android.net.Uri;
import android.os.Handler;

import app.invocation.triggers.ShakeTrigger;

import com.instabug.library.Instabug;
import com.instabug.library.core.plugin.PluginPromptOption;
import com.instabug.library.core.ui.BasePresenter;
import com.instabug.library.internal.storage.DiskUtils;
import com.instabug.library.internal.storage.operation.DeleteUriDiskOperation;
import com.instabug.library.invocation.InvocationManager;
import com.instabug.library.invocation.invocationdialog.InstabugDialogItem;
import com.instabug.library.settings.SettingsManager;
import com.instabug.library.util.InstabugSDKLogger;
import com.instabug.library.util.ListUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DialogPresenter extends BasePresenter<DialogContract.DialogView> implements DialogContract.DialogActions {

    /**
     * This is the current node in the item tree. goBack moves it to its parent, and selectItem
     * replaces it.
     */
    public InstabugDialogItem selectedItem;
    public final DialogContract.DialogView dialogView;
    /**
     * These are animation resource ids that the view reads through the getters. They start as
     * fade-in and slide-out-left.
     */
    public int inAnimation;
    public int outAnimation;
    /**
     * A new handler is created on each scheduleTimeout, so cancelTimeout clears callbacks only on
     * the latest one.
     */
    public Handler timeoutHandler;

    public DialogPresenter(DialogContract.DialogView dialogView) {
        super(dialogView);
        this.dialogView = dialogView;

        inAnimation = this.dialogView.getFadeInAnimation();
        outAnimation = this.dialogView.getSlidOutLeftAnimation();
        //Set processing foreground state default value to false
        SettingsManager.getInstance().setProcessingForeground(false);
    }

    private void scheduleTimeout() {
        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one.
        timeoutHandler = new Handler();
        if (dialogView != null) {
            // The activity finishes after 10 000 ms unless cancelTimeout runs first.
            timeoutHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dialogView.finishActivity();
                }
            }, 10 * 1000);
        }
    }

    private void cancelTimeout() {
        if (timeoutHandler != null) {
            // Passing null removes every pending callback and message on this handler.
            timeoutHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void dismissOnboarding() {
        cancelTimeout();
        SettingsManager.getInstance().setShouldAutoShowOnboarding(false);
    }

    public int getInAnimation() {
        return inAnimation;
    }

    public int getOutAnimation() {
        return outAnimation;
    }


    /**
     * This steps up one level and uses slide-in-left and slide-out-right, the reverse of
     * selectItem's forward animations. At a root, whose parent is null, the selection becomes
     * null.
     */
    public void goBack() {
        if (selectedItem != null)
            selectedItem = selectedItem.getParent();
        inAnimation = dialogView.getSlidInLeftAnimation();
        outAnimation = dialogView.getSlidOutRightAnimation();
    }

    public void clearSelection() {
        selectedItem = null;
    }

    public boolean hasSelection() {
        return selectedItem != null;
    }

    /**
     * Follows parent links up to the node with no parent. The item must not be null.
     */
    private InstabugDialogItem getRootItem(InstabugDialogItem instabugDialogItem) {
        while (instabugDialogItem.getParent() != null) {
            instabugDialogItem = instabugDialogItem.getParent();
        }
        return instabugDialogItem;
    }

    /**
     * Only shake-triggered dialogs time out. The check reads which trigger last recorded itself as
     * the invoker.
     */
    public void startTimeoutIfShaken() {
        if (InvocationManager.getInstance().getLastUsedInvoker() instanceof ShakeTrigger) {
            scheduleTimeout();
        }
    }

    /**
     * Root items are matched to prompt options by order. For example, options ordered [0, -1, 1]
     * filter to [0, 1], and a root with order 1 takes index 1, the option ordered 1. A null result
     * invokes nothing.
     */
    private void invokePromptOption(InstabugDialogItem item, Uri attachedBitmapUri) {
        List<PluginPromptOption> promptOptions = InvocationManager.getInstance().getAvailablePromptOptions();
        List<PluginPromptOption> reportReportPromptOptions = new ArrayList<>();

        InstabugDialogItem rootItem = getRootItem(item);
        // an order of -1 marks an option that is invoked without the attachment
        if (rootItem.getOrder() == -1) {
            // Only the first option with order -1 runs, and it gets neither the URI nor a title
            // path.
            for (PluginPromptOption promptOption : promptOptions) {
                if (promptOption.getOrder() == -1) {
                    promptOption.invoke();
                    return;
                }
            }
        } else {
            for (PluginPromptOption promptOption : promptOptions) {
                if (promptOption.getOrder() != -1) {
                    reportReportPromptOptions.add(promptOption);
                }
            }
            PluginPromptOption promptOption = ListUtils.safeGet(reportReportPromptOptions, rootItem.getOrder());
            if (promptOption != null) {
                promptOption.invoke(attachedBitmapUri, getTitlePath(item));
            }
        }
    }

    @Override
    public void selectItem(InstabugDialogItem item, Uri attachedBitmapUri) {
        // The selection is set before the null check, so selectItem(null, ...) clears it. The
        // timeout is cancelled in either case.
        selectedItem = item;
        cancelTimeout();
        if (item != null) {
            ArrayList<InstabugDialogItem> subItems = item.getSubItems();
            // A null or empty sub-item list makes the item a leaf.
            if (subItems == null || subItems.isEmpty()) {
                invokePromptOption(item, attachedBitmapUri);
            } else {
                inAnimation = dialogView.getSlidInRightAnimation();
                outAnimation = dialogView.getSlidOutLeftAnimation();
                // The header always shows the root's title, however deep the selected item is.
                dialogView.setContent(getRootItem(item).getTitle(), subItems);
            }
        }
    }

    @Override
    public void deleteUris(Uri... attachedBitmapUris) {
        // Each deletion runs asynchronously with a null callback, so this method returns before
        // the files are gone. A null varargs array deletes nothing.
        DiskUtils diskUtils = DiskUtils.with(Instabug.getApplicationContext());
        if (attachedBitmapUris != null) {
            for (Uri attachedBitmapUri : attachedBitmapUris) {
                diskUtils
                        .deleteOperation(new DeleteUriDiskOperation(attachedBitmapUri))
                        .executeAsync(null);
            }
        }
    }

    /**
     * Titles are collected from the item up to, but not including, the root, and then reversed.
     * For root > A > B, selecting B gives [A, B]; a root item gives an empty array.
     */
    private String[] getTitlePath(InstabugDialogItem item) {
        List<String> titlePath = new ArrayList<>();
        while (item.getParent() != null) {
            titlePath.add(item.getTitle());
            item = item.getParent();
        }
        Collections.reverse(titlePath);
        return titlePath.toArray(new String[0]);
    }

    @Override
    public void checkScreenshotRequired(InstabugDialogItem item) {
        // Both the reference and the view it holds are null-checked before use.
        if (view != null) {
            DialogContract.DialogView view = this.view.get();
            if (view != null) {
                if (item != null) {
                    InstabugSDKLogger.d(DialogPresenter.class.getSimpleName(), "screenshot is required: " + item.isInitialScreenshotRequired());
                    // The view is called only when no initial screenshot is needed; otherwise
                    // nothing happens.
                    if (!item.isInitialScreenshotRequired()) {
                        view.onInitialScreenShotNotRequired();
                    }
                }
            }
        }
    }

}
