/*
 * Dialog shown while a report is being saved. It fetches the shared ComposingViewModel from the
 * navigation host fragment, observes saveTask, and attaches a SavingDialogCallback to each Task,
 * so the dialog dismisses itself when that save ends.
 */
package app.daldezo.composingflow;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProviders;
import androidx.lifecycle.LifecycleOwner;

import app.kobold.BaseFragment;
import app.journey.SharedDialogFragment;

import com.pellerex.algoa.R;
import com.pellerex.kobold.liveData.SimpleTaskWrapper;

public final class SavingDialogFragment extends SharedDialogFragment {

    public static final String TAG = SavingDialogFragment.class.getSimpleName();

    public ComposingViewModel viewModel;

    public static void show(@NonNull FragmentManager manager) {

        // The tag lookup makes a second call a no-op while a dialog with this tag is in the
        // manager.
        if (manager.findFragmentByTag(TAG) != null) {
            return;
        }

        final SavingDialogFragment dialog = new SavingDialogFragment();
        dialog.show(manager, TAG);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shows the dialog without a frame, styled with the app dialog theme.
        setStyle(STYLE_NO_FRAME, R.style.KoboldTheme_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_commuter_report_saving_dialog, container, false);
    }

    @Override
    public void onFragmentReady(@NonNull androidx.fragment.app.FragmentActivity activity, @Nullable Bundle savedInstanceState) {

        viewModel = ViewModelProviders.of(BaseFragment.findChildFragment(activity, R.id.mainActivity_navigationHostFragment))
                .get(ComposingViewModel.class);
    }

    @Override
    public void onContextAvailable(@NonNull Context context, @NonNull LifecycleOwner lifecycleOwner) {

        // SimpleTaskWrapper ties the listener to this dialog's lifecycle, and each new Task gets a
        // fresh callback.
        viewModel.getSaveTask().observe(lifecycleOwner, task ->
                new SimpleTaskWrapper<>(task, getLifecycle()).addListener(new SavingDialogCallback(this)));
    }
}
