/*
 * Declares two callbacks for an implementer: one for when a context and lifecycle owner are
 * available, and one for when a fragment activity is ready with its saved state.
 */
package app.journey;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwner;

public interface LifecycleCallbacks {
    void onContextAvailable(@NonNull Context context, @NonNull LifecycleOwner owner);

    void onFragmentReady(@NonNull androidx.fragment.app.FragmentActivity fragment, @Nullable Bundle savedInstanceState);
}
