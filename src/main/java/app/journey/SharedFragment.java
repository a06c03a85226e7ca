/*
 * Fragment base that forwards onCreate to onFragmentReady with the required activity, and the
 * activity-created step to onContextAvailable with the view's lifecycle owner. Because onCreate
 * precedes onActivityCreated, onFragmentReady runs first.
 */
package app.journey;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;

import app.kobold.BaseFragment;

public abstract class SharedFragment extends BaseFragment implements LifecycleCallbacks {
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needs a view: getViewLifecycleOwner throws IllegalStateException if onCreateView
        // returned none.
        onContextAvailable(requireActivity(), getViewLifecycleOwner());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireActivity throws IllegalStateException if the fragment is not attached to an
        // activity.
        onFragmentReady(requireActivity(), savedInstanceState);
    }

    @Override
    public abstract void onContextAvailable(@NonNull Context context, @NonNull LifecycleOwner owner);

    @Override
    public abstract void onFragmentReady(@NonNull androidx.fragment.app.FragmentActivity activity, @Nullable Bundle savedInstanceState);
}
