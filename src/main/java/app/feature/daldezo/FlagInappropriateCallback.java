/*
 * Tells the user the outcome of a flag-as-inappropriate task with a long toast: one message each
 * for success, cancellation and failure, while the pending state shows nothing. Every toast takes
 * its context from the held details fragment, so these callbacks must arrive while that fragment
 * is attached, or requireContext throws.
 */
package app.feature.daldezo;

import android.widget.Toast;

import androidx.annotation.NonNull;

import com.pellerex.algoa.R;
import com.pellerex.kobold.liveData.SimpleTaskWrapper;
import com.pellerex.kobold.ui.daldezo.CommuterReportDetailsFragment;

public class FlagInappropriateCallback implements SimpleTaskWrapper.TaskListener<Void> {

    public final CommuterReportDetailsFragment fragment;

    public FlagInappropriateCallback(CommuterReportDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(Void result) {
        Toast.makeText(fragment.requireContext(), R.string.feedback_error_daldeZo_flagInappropriateActionSucceeded_toast, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onCanceled() {
        Toast.makeText(fragment.requireContext(), R.string.feedback_error_daldeZo_flagInappropriateActionRepeated_toast, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onFailure(@NonNull Exception exception) {
        Toast.makeText(fragment.requireContext(), R.string.feedback_error_daldeZo_flagInappropriateActionFailed_toast, Toast.LENGTH_LONG).show();
    }

    /**
     * Nothing is shown while the task is still pending.
     */
    @Override
    public void onPending() {

    }

}
