/*
 * Relays fragment lifecycle events reported by a FragmentManager to the
 * InstabugInternalTrackingDelegate singleton, so that fragment attach, view creation, start,
 * resume, pause, stop and detach reach its tracking. Each override runs the base callback first
 * and then passes on only the Fragment, dropping the manager, context, view and saved state.
 * Lifecycle callbacks that are not overridden are not forwarded.
 */
package app.sdk.core.tracking;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import androidx.fragment.app.FragmentManager;

import com.instabug.library.tracking.InstabugInternalTrackingDelegate;

/**
 * The class holds no fields, so one instance can be registered with several fragment managers
 * without their events interfering.
 */
public class FragmentLifecycleTracker extends FragmentManager.FragmentLifecycleCallbacks {

    @Override
    public void onFragmentAttached(@NonNull FragmentManager fm, @NonNull Fragment f, @NonNull Context context) {
        super.onFragmentAttached(fm, f, context);
        // The delegate is looked up on every call rather than cached, so each event goes to
        // whatever instance getInstance returns at that moment.
        InstabugInternalTrackingDelegate.getInstance().onFragmentAttached(f);
    }

    @Override
    public void onFragmentDetached(@NonNull FragmentManager fm, @NonNull Fragment f) {
        super.onFragmentDetached(fm, f);
        InstabugInternalTrackingDelegate.getInstance().onFragmentDetached(f);
    }

    @Override
    public void onFragmentPaused(@NonNull FragmentManager fm, @NonNull Fragment f) {
        super.onFragmentPaused(fm, f);
        InstabugInternalTrackingDelegate.getInstance().onFragmentPaused(f);
    }

    @Override
    public void onFragmentResumed(@NonNull FragmentManager fm, @NonNull Fragment f) {
        super.onFragmentResumed(fm, f);
        InstabugInternalTrackingDelegate.getInstance().onFragmentResumed(f);
    }

    @Override
    public void onFragmentStarted(@NonNull FragmentManager fm, @NonNull Fragment f) {
        super.onFragmentStarted(fm, f);
        InstabugInternalTrackingDelegate.getInstance().onFragmentStarted(f);
    }

    @Override
    public void onFragmentStopped(@NonNull FragmentManager fm, @NonNull Fragment f) {
        super.onFragmentStopped(fm, f);
        InstabugInternalTrackingDelegate.getInstance().onFragmentStopped(f);
    }

    @Override
    public void onFragmentViewCreated(@NonNull FragmentManager fm, @NonNull Fragment f, @NonNull View v, @Nullable Bundle savedInstanceState) {
        super.onFragmentViewCreated(fm, f, v, savedInstanceState);
        // The created view and savedInstanceState are not passed on; only the fragment identifies
        // the event.
        InstabugInternalTrackingDelegate.getInstance().onFragmentViewCreated(f);
    }
}
