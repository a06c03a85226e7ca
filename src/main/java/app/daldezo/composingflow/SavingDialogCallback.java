package app.daldezo.composingflow;

import b.b.h0;

import com.pellerex.kobold.liveData.SimpleTaskWrapper;

/**
 * Every finished outcome (success, cancellation or failure) calls E on the dialog. Pending needs
 * no action here.
 */
public class SavingDialogCallback implements SimpleTaskWrapper.TaskListener<Void> {

    public final SavingDialogFragment dialog;

    public SavingDialogCallback(SavingDialogFragment fragment) {
        this.dialog = fragment;
    }

    @Override
    public void onSuccess(Void data) {

        dialog.E();
    }

    @Override
    public void onCanceled() {

        dialog.E();
    }

    @Override
    public void onFailure(@h0 Exception e) {

        dialog.E();
    }

    @Override
    public void onPending() {

    }
}
