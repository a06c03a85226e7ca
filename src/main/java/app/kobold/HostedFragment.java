/*
 * Dialog-fragment counterpart of BaseFragment. In onAttach it takes its analytics tracker and
 * Instabug hooks from the host activity, throwing IllegalArgumentException if either interface is
 * missing, and forwards every call to them. Unlike BaseFragment, it sets no soft-input mode, and
 * its track methods are not final, so subclasses may intercept events.
 */
package app.kobold;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import app.analytics.AnalyticsEventTracker;
import app.analytics.ButtonClickEventBuilder;
import app.analytics.NavigateEventBuilder;
import app.instabug.InstabugHooks;
import com.flurry.android.FlurryEventRecordStatus;

import com.google.common.base.Optional;

public abstract class HostedFragment extends DialogFragment implements AnalyticsEventTracker, InstabugHooks {

  public AnalyticsEventTracker host;
  public InstabugHooks hostCallbacks;

  @Override
  public boolean isTrackingEnabled() {
    // Before onAttach the host is null, so tracking reads as disabled and both track methods
    // return absent.
    return host != null && host.isTrackingEnabled();
  }

  @NonNull
  @Override
  public Optional<FlurryEventRecordStatus> track(@NonNull NavigateEventBuilder event) {
    return host != null ? host.track(event) : Optional.absent();
  }

  @NonNull
  @Override
  public Optional<FlurryEventRecordStatus> track(@NonNull ButtonClickEventBuilder event) {
    return host != null ? host.track(event) : Optional.absent();
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // The button state follows shouldShowFloatingButton each time the activity is created; the
    // default false resets the shared button.
    if (shouldShowFloatingButton()) {
      activate();
    } else {
      reset();
    }
  }

  @Override
  public void onAttach(@NonNull Context context) {
    super.onAttach(context);
    // The tracker check comes first, so a host missing both interfaces fails on
    // AnalyticsEventTracker.
    if (context instanceof AnalyticsEventTracker) {
      this.host = (AnalyticsEventTracker) context;
    } else {
      throw new IllegalArgumentException("Host Activity must implement " + AnalyticsEventTracker.class.getSimpleName() + "!");
    }
    if (context instanceof InstabugHooks) {
      this.hostCallbacks = (InstabugHooks) context;
    } else {
      throw new IllegalArgumentException("Host Activity must implement " + InstabugHooks.class.getSimpleName() + "!");
    }
  }

  @Override
  public final boolean isEnabled() {
    return hostCallbacks != null && hostCallbacks.isEnabled();
  }

  @Override
  public final void activate() {
    if (hostCallbacks != null) {
      hostCallbacks.activate();
    }
  }

  @Override
  public final void deactivate() {
    if (hostCallbacks != null) {
      hostCallbacks.deactivate();
    }
  }

  @Override
  public final void reset() {
    if (hostCallbacks != null) {
      hostCallbacks.reset();
    }
  }

  public boolean shouldShowFloatingButton() {
    return false;
  }
}
