package invocation.prompt;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import sdk.shared.library.plugin.prompt.PromptOptions;
import sdk.shared.library.plugin.prompt.PromptOptionFactory;
import sdk.shared.library.ui.dialog.InvocationDialogManager;

import com.instabug.library.core.InitialScreenshotHelper;
import com.instabug.library.core.plugin.PluginPromptOption;
import com.instabug.library.invocation.invocationdialog.InstabugDialogItem;
import com.instabug.library.settings.SettingsManager;
import com.instabug.library.tracking.InstabugInternalTrackingDelegate;

import java.util.ArrayList;

/**
 * Decides how the registered prompt options are shown when the SDK is invoked.
 */
public class InvocationPrompter implements InvokeListener {

    /**
     * Show the prompt option with the given identifier.
     * @param optionIdentifier option identifier.
     */
    private void showOption(@PluginPromptOption.PromptOptionIdentifier final int optionIdentifier) {
        // Looks the option up with the flag false, even when called from invokeByModeSilent; a
        // null option shows nothing.
        final PluginPromptOption option = PromptOptionFactory.getPromptOption(optionIdentifier, false);
        if (option != null) {
            showPrompt(null, option);
        }
    }

    /**
     * Whether capturing the initial screenshot is allowed.
     * @return true if allowed, false otherwise.
     */
    private boolean isScreenshotAllowed() {
        return SettingsManager.isInitialScreenShotAllowed();
    }

    /**
     * Run the on-invoke callback if one is set.
     */
    private void invokeCallback() {
        if (SettingsManager.getInstance().getOnInvokeCallback() != null) {
            SettingsManager.getInstance().getOnInvokeCallback().onInvoke();
        }
    }

    /**
     * Show the dialog and pass the taken screenshot uri.
     * @param uri Screenshot uri.
     */
    @VisibleForTesting
    public void showDialog(final Uri uri) {
        final Activity activity = InstabugInternalTrackingDelegate.getInstance().getCurrentActivity();
        // With no current activity the dialog is skipped and the uri is dropped.
        if (activity != null) {
            InvocationDialogManager.getInstance().showInvocationDialog(activity, uri);
        }
    }

    /**
     * Capture the initial screenshot, then show the dialog.
     */
    @VisibleForTesting
    public void captureScreenshot() {
        // Both outcomes show the dialog; a failed capture only passes a null uri, so invocation
        // goes on without a screenshot.
        InitialScreenshotHelper.captureScreenshot(new InitialScreenshotHelper.InitialScreenshotCapturingListener() {
            @Override
            public void onScreenshotCapturedSuccessfully(Uri bitmapPath) {
                showDialog(bitmapPath);
            }

            @Override
            public void onScreenshotCapturingFailed(Throwable e) {
                showDialog(null);
            }
        });
    }

    /**
     * Show the sub items of the prompt option, or invoke the option directly when it has none.
     * @param uri Screenshot uri.
     * @param option Invoked prompt option.
     */
    @VisibleForTesting
    public void showPrompt(@Nullable final Uri uri, @NonNull final PluginPromptOption option) {
        final Activity activity = InstabugInternalTrackingDelegate.getInstance().getCurrentActivity();
        // When no activity is tracked nothing happens, not even option.invoke.
        if (activity != null) {
            InstabugDialogItem item = InvocationDialogManager.getInstance().getDialogItem(option, null);
            // A null item, a null sub-item list or an empty list all fall through to invoking the
            // option directly.
            if (item != null && item.getSubItems() != null && !item.getSubItems().isEmpty()) {
                InvocationDialogManager.getInstance().showSubItemsDialog(activity, uri, option.getTitle(), item.getSubItems());
            } else {
                // no sub item run default implementation
                option.invoke(uri);
            }
        }
    }

    /**
     * Capture the initial screenshot, then show the prompt option.
     * @param option Invoked prompt option.
     */
    @VisibleForTesting
    public void showWithScreenshot(final PluginPromptOption option) {
        // As in captureScreenshot, a failed capture still shows the prompt, with a null uri.
        InitialScreenshotHelper.captureScreenshot(new InitialScreenshotHelper.InitialScreenshotCapturingListener() {
            @Override
            public void onScreenshotCapturedSuccessfully(Uri uri) {
                showPrompt(uri, option);
            }

            @Override
            public void onScreenshotCapturingFailed(Throwable e) {
                showPrompt(null, option);
            }
        });
    }

    /**
     * Invoke without a screenshot uri; the screenshot may be taken inside invokeForUri.
     */
    @Override
    public void invoke() {
        // A null uri lets invokeForUri capture a screenshot first when that is allowed.
        invokeForUri(null);
    }

    /**
     * Invoke with the prepared screenshot uri.
     * @param uri Screenshot uri.
     */
    @Override
    public void invokeWithUri(Uri uri) {
        invokeForUri(uri);
    }

    /**
     * Decide the invocation mode according to the invoking options.
     * Returns 0 for multiple options, -1 when there is none or it is unknown,
     * otherwise the mode of the single option.
     * @return Invocation mode identifier.
     */
    @VisibleForTesting
    public int getMode() {
        final ArrayList<PluginPromptOption> invokingOptions = PromptOptions.getInvokingOptions();
        // Two or more options always give mode 0, whichever options they are.
        if (invokingOptions.size() > 1) {
            // Multiple options mode.
            return 0;
        } else if (!invokingOptions.isEmpty()){
            @PluginPromptOption.PromptOptionIdentifier int id = invokingOptions.get(0).getPromptOptionIdentifier();
            // Identifier to mode: 0 to 1, 1 to 2, 2 to 4, 3 to 3, 5 to 5; any other identifier
            // gives -1.
            switch (id) {
                case 0:
                    return 1;
                case 1:
                    return 2;
                case 2:
                    return 4;
                case 3:
                    return 3;
                case 5:
                    return 5;
                default:
                    return -1;
            }
        } else { // dismissed
            return -1;
        }
    }

    /**
     * Decide the appropriate invocation mode according to the registered options
     * with the given screenshot uri.
     * @param uri Screenshot uri.
     */
    @SuppressLint("SwitchIntDef")
    @VisibleForTesting
    public void invokeForUri(@Nullable Uri uri) {
        int mode = getMode();
        // Modes 5 and 4 go straight to their options and ignore the uri, the screenshot setting
        // and the on-invoke callback.
        if (mode == 5) {
            showOption(5);
        } else if (mode == 4) {
            showOption(2);
        } else if (uri == null && isScreenshotAllowed()){
            // capture the initial screenshot before showing
            switch (mode) {
                // Mode -1 matches no case in either switch, so nothing is shown and the callback
                // does not run.
                case 0:
                    // The callback runs before capture starts, so it fires even if the screenshot
                    // then fails.
                    invokeCallback();
                    captureScreenshot();
                    break;
                case 1:
                case 2:
                case 3:
                    invokeCallback();
                    final ArrayList<PluginPromptOption> options = PromptOptions.getInvokingOptions();
                    // Modes 1 to 3 come only from a list of exactly one option, so index 0 is that
                    // option.
                    showWithScreenshot(options.get(0));
                    break;
            }

        } else {
            // the given uri is not null or the screenshot is not allowed
            switch (mode) {
                case 0:
                    invokeCallback();
                    // The uri is still null here when screenshots are not allowed; the dialog then
                    // opens without one.
                    showDialog(uri);
                    break;
                case 1:
                case 2:
                case 3:
                    invokeCallback();
                    final ArrayList<PluginPromptOption> options = PromptOptions.getInvokingOptions();
                    showPrompt(uri, options.get(0));
                    break;
            }

        }
    }

    /**
     * Invoke with the desired invocation mode.
     * @param mode Invocation mode.
     */
    @SuppressLint("SwitchIntDef")
    @VisibleForTesting
    public void invokeByMode(final int mode) {
        PluginPromptOption option = null;
        // Inverse of getMode for modes 1 to 3: mode 1 to identifier 0, 2 to 1, 3 to 3. Unknown
        // modes leave option null and do nothing.
        switch (mode) {
            case 1:
                option = PromptOptionFactory.getPromptOption(0, false);
                break;
            case 2:
                option = PromptOptionFactory.getPromptOption(1, false);
                break;
            case 3:
                option = PromptOptionFactory.getPromptOption(3, false);
                break;
            case 4:
                // Mode 4 leaves option null, so the block below is skipped; mode 5 returns, with
                // the same effect.
                showOption(2);
                break;
            case 5:
                showOption(5);
                return;
        }
        if (option != null) {
            // No uri is ever passed in, so a screenshot is attempted whenever allowed.
            if (isScreenshotAllowed()) {
                showWithScreenshot(option);
            } else {
                showPrompt(null, option);
            }
        }
    }

    /**
     * Like invokeByMode, but looks the option up with the flag set to true.
     * @param mode Invocation mode.
     */
    public void invokeByModeSilent(final int mode) {
        PluginPromptOption option = null;
        // Same flow as invokeByMode with the flag true; modes 4 and 5 still go through showOption,
        // which passes false.
        switch (mode) {
            case 1:
                option = PromptOptionFactory.getPromptOption(0, true);
                break;
            case 2:
                option = PromptOptionFactory.getPromptOption(1, true);
                break;
            case 3:
                option = PromptOptionFactory.getPromptOption(3, true);
                break;
            case 4:
                showOption(2);
                break;
            case 5:
                showOption(5);
                return;
        }
        if (option != null) {
            if (isScreenshotAllowed()) {
                showWithScreenshot(option);
            } else {
                showPrompt(null, option);
            }
        }
    }
}
