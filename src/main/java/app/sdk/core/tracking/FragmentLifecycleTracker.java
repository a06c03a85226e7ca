package app.sdk.core.tracking;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import b.o.a.i_2;

import com.instabug.library.tracking.InstabugInternalTrackingDelegate;

/**
 * Each overridden callback runs the superclass version first and then reports the same fragment to
 * InstabugInternalTrackingDelegate, so the delegate is always notified after the superclass has
 * handled it.
 */
public class FragmentLifecycleTracker extends i_2.b_2 {

    /**
     * Two overloads share the name a: this one, taking a Context, reports an attach; the
     * four-argument one further down reports a view creation.
     */
    @Override
    public void a(@NonNull i_2 fm, @NonNull Fragment f, @NonNull Context context) {
        super.a(fm, f, context);
        InstabugInternalTrackingDelegate.getInstance().onFragmentAttached(f);
    }

    @Override
    public void b(@NonNull i_2 fm, @NonNull Fragment f) {
        super.b(fm, f);
        InstabugInternalTrackingDelegate.getInstance().onFragmentDetached(f);
    }

    @Override
    public void c(@NonNull i_2 fm, @NonNull Fragment f) {
        super.c(fm, f);
        InstabugInternalTrackingDelegate.getInstance().onFragmentPaused(f);
    }

    @Override
    public void d(@NonNull i_2 fm, @NonNull Fragment f) {
        super.d(fm, f);
        InstabugInternalTrackingDelegate.getInstance().onFragmentResumed(f);
    }

    @Override
    public void e(@NonNull i_2 fm, @NonNull Fragment f) {
        super.e(fm, f);
        InstabugInternalTrackingDelegate.getInstance().onFragmentStarted(f);
    }

    @Override
    public void f(@NonNull i_2 fm, @NonNull Fragment f) {
        super.f(fm, f);
        InstabugInternalTrackingDelegate.getInstance().onFragmentStopped(f);
    }

    @Override
    public void a(@NonNull i_2 fm, @NonNull Fragment f, @NonNull View v, @Nullable Bundle savedInstanceState) {
        super.a(fm, f, v, savedInstanceState);
        InstabugInternalTrackingDelegate.getInstance().onFragmentViewCreated(f);
    }
}
