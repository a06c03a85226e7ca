package app.location2;

// Hook names (one set for every subclass; point overrides written under other names at these):
//   onFragmentReady(FragmentActivity, Bundle)   runs in onCreate: create the view models here;
//   onContextAvailable(Context, LifecycleOwner) runs in onActivityCreated with the view's lifecycle
//                                               owner: observe the view models here;
//   getRequirementLevel(): LocationRequired     how much this screen needs the location (NOT by
//                                               default).

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelProviders;

import app.kobold.BaseFragment;

/**
 * A screen that may need the user's location. Each time it resumes it tells the activity's
 * LocationRequirementsViewModel how much it needs it, so location updates start or stop.
 */
public abstract class BaseLocationFragment extends BaseFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onFragmentReady(requireActivity(), savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        onContextAvailable(requireActivity(), getViewLifecycleOwner());
    }

    @Override
    public void onResume() {
        super.onResume();
        ViewModelProviders.of(requireActivity()).get(LocationRequirementsViewModel.class)
                .setLocationRequired(getRequirementLevel());
    }

    @NonNull
    public LocationRequirementsViewModel.LocationRequired getRequirementLevel() {
        return LocationRequirementsViewModel.LocationRequired.NOT;
    }

    public abstract void onFragmentReady(@NonNull FragmentActivity activity, @Nullable Bundle savedInstanceState);

    public abstract void onContextAvailable(@NonNull Context context, @NonNull LifecycleOwner owner);
}
