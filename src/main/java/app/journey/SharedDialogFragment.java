/*
 * Base fragment that turns two lifecycle callbacks into hooks for subclasses: onFragmentReady runs
 * during onCreate, and onContextAvailable runs once the activity has been created. In onCreate it
 * also fetches the activity-scoped BooleanViewModel and passes true to setFlag. In onDestroy it
 * passes false.
 */
package app.journey;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;
import androidx.lifecycle.LifecycleOwner;

import app.kobold.HostedFragment;
import app.viewmodel.BooleanViewModel;

import java.util.Objects;

public abstract class SharedDialogFragment extends HostedFragment implements LifecycleCallbacks {
    public BooleanViewModel viewModel;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getViewLifecycleOwner throws IllegalStateException when the fragment has no view, so
        // subclasses must create one. requireNonNull throws if no activity is attached.
        onContextAvailable(Objects.<Context>requireNonNull(getActivity()), getViewLifecycleOwner());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        androidx.fragment.app.FragmentActivity activity = requireActivity();
        // ViewModelProviders.of(activity) hands every fragment of the same activity the same
        // instance.
        viewModel = ViewModelProviders.of(activity).get(BooleanViewModel.class);
        // setFlag(true) runs before onFragmentReady, and setFlag(false) runs after
        // super.onDestroy.
        viewModel.setFlag(true);
        onFragmentReady(activity, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        viewModel.setFlag(false);
    }

    @Override
    public abstract void onContextAvailable(@NonNull Context context, @NonNull LifecycleOwner owner);

    @Override
    public abstract void onFragmentReady(@NonNull androidx.fragment.app.FragmentActivity activity, @Nullable Bundle savedInstanceState);
}
