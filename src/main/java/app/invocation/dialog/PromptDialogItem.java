/*
 * Declares a dialog item type that adds nothing to InstabugDialogItem.
 */
package app.invocation.dialog;

import com.instabug.library.invocation.invocationdialog.InstabugDialogItem;

public class PromptDialogItem extends InstabugDialogItem {
}
