/*
 * Closes the saving dialog when the save Task ends, whether it succeeded, was cancelled or failed;
 * a pending Task leaves the dialog open.
 */
package app.daldezo.composingflow;

import androidx.annotation.NonNull;

import com.pellerex.kobold.liveData.SimpleTaskWrapper;

public class SavingDialogCallback implements SimpleTaskWrapper.TaskListener<Void> {

    public final SavingDialogFragment dialog;

    public SavingDialogCallback(SavingDialogFragment fragment) {
        this.dialog = fragment;
    }

    @Override
    public void onSuccess(Void data) {

        dialog.dismiss();
    }

    @Override
    public void onCanceled() {

        dialog.dismiss();
    }

    @Override
    public void onFailure(@NonNull Exception e) {

        dialog.dismiss();
    }

    @Override
    public void onPending() {

    }
}
