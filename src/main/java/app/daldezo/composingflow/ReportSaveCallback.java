/*
 * Handles the report save Task for the conductor fragment: while the save is pending it shows the
 * saving dialog, and on success, cancellation or failure it pops the navigation back stack,
 * leaving the composing screen.
 */
package app.daldezo.composingflow;

import androidx.annotation.NonNull;

import com.pellerex.kobold.liveData.SimpleTaskWrapper;
import com.pellerex.kobold.ui.daldezo.composingflow.CommuterReportCreationConductorFragment;

public class ReportSaveCallback implements SimpleTaskWrapper.TaskListener<Void> {

    public final CommuterReportCreationConductorFragment fragment;

    public ReportSaveCallback(CommuterReportCreationConductorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(Void data) {
        androidx.navigation.Navigation.findNavController(fragment.requireView()).popBackStack();
    }

    @Override
    public void onPending() {
        // show returns early when a dialog with its tag is already in the manager, so repeated
        // pending calls open only one dialog.
        SavingDialogFragment.show(fragment.getChildFragmentManager());
    }

    @Override
    public void onCanceled() {
        androidx.navigation.Navigation.findNavController(fragment.requireView()).popBackStack();
    }

    @Override
    public void onFailure(@NonNull Exception e) {
        androidx.navigation.Navigation.findNavController(fragment.requireView()).popBackStack();
    }
}
