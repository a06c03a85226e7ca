/*
 * Tells the user the outcome of reporting an inappropriate comment with a long toast: one message
 * each for success, cancellation and failure, while the pending state shows nothing. Toasts use
 * the held details fragment's context, so callbacks must arrive while that fragment is attached,
 * or requireContext throws.
 */
package app.feature.daldezo;

import android.widget.Toast;

import androidx.annotation.NonNull;

import com.pellerex.algoa.R;
import com.pellerex.kobold.liveData.SimpleTaskWrapper;
import com.pellerex.kobold.ui.daldezo.CommuterReportDetailsFragment;

public class ReportCommentCallback implements SimpleTaskWrapper.TaskListener<Void> {

    public final CommuterReportDetailsFragment fragment;

    public ReportCommentCallback(CommuterReportDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(Void result) {
        Toast.makeText(fragment.requireContext(), R.string.feedback_error_daldeZo_reportInappropriateCommentActionSucceeded_toast, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onCanceled() {
        Toast.makeText(fragment.requireContext(), R.string.feedback_error_daldeZo_reportInappropriateCommentReplyActionRepeated_toast, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onFailure(@NonNull Exception exception) {
        Toast.makeText(fragment.requireContext(), R.string.feedback_error_daldeZo_reportInappropriateCommentActionFailed_toast, Toast.LENGTH_LONG).show();
    }

    /**
     * Nothing is shown while the task is still pending.
     */
    @Override
    public void onPending() {

    }

}
