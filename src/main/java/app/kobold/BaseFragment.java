/*
 * Base fragment that forwards analytics tracking and Instabug hooks to its host activity, which
 * must implement both interfaces or onAttach throws. The host references set in onAttach back the
 * final delegating methods, which fall back to false or absent while no host is set. Once the
 * activity is created, it applies the window soft-input mode and turns the floating button on or
 * off according to shouldShowFloatingButton; subclasses may override both. It also offers helpers
 * to tint a toolbar navigation icon and to find the primary navigation fragment inside a
 * container.
 */
package app.kobold;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import androidx.fragment.app.FragmentActivity;

import app.analytics.AnalyticsEventTracker;
import app.analytics.ButtonClickEventBuilder;
import app.analytics.NavigateEventBuilder;
import app.instabug.InstabugHooks;
import app.map.DrawableUtils;
import com.flurry.android.FlurryEventRecordStatus;

import com.google.common.base.Optional;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Objects;

public abstract class BaseFragment extends Fragment implements AnalyticsEventTracker, InstabugHooks {
  @Retention(RetentionPolicy.SOURCE)
  public @interface Marker2 {}

  /**
   * Set in onAttach and null before attachment; while null, tracking reads as disabled and track
   * returns absent.
   */
  public AnalyticsEventTracker host;
  public InstabugHooks hostCallbacks;

  @Override
  public final boolean isTrackingEnabled() {
    return host != null && host.isTrackingEnabled();
  }

  @NonNull
  @Override
  public final Optional<FlurryEventRecordStatus> track(@NonNull NavigateEventBuilder event) {
    return host != null ? host.track(event) : Optional.absent();
  }

  @NonNull
  @Override
  public final Optional<FlurryEventRecordStatus> track(@NonNull ButtonClickEventBuilder event) {
    return host != null ? host.track(event) : Optional.absent();
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    applySoftInputMode();
    // shouldShowFloatingButton defaults to false, so subclasses that don't override it clear the
    // shared floating button each time their activity is created.
    if (shouldShowFloatingButton()) {
      activate();
    } else {
      reset();
    }
  }

  @Override
  public void onAttach(@NonNull Context context) {
    super.onAttach(context);
    // The checks run in this order, so a host lacking AnalyticsEventTracker fails before
    // InstabugHooks is checked.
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

  public void setNavigationIconTinted(@NonNull Toolbar toolbar, @DrawableRes int icon, @ColorRes int color) {
    final Drawable navIcon = DrawableUtils.getDrawable(requireContext(), icon);
    if (navIcon != null) {
      // mutate gives this drawable its own state, so the colour filter does not carry over to
      // other drawables loaded from the same resource.
      Drawable colored = navIcon.mutate();
      // SRC_IN keeps the icon's alpha shape and replaces its colours with the given colour.
      colored.setColorFilter(getResources().getColor(color), PorterDuff.Mode.SRC_IN);
      toolbar.setNavigationIcon(colored);
    }
  }

  /**
   * Returns a child fragment of the fragment held in the given container.
   *
   * @param activity     The container's parent.
   * @param containerId  The container id.
   * @return The child fragment.
   */
  public static Fragment findChildFragment(@NonNull FragmentActivity activity, @IdRes int containerId) {
    // Throws NullPointerException when no fragment occupies the container; the returned primary
    // navigation fragment can itself be null.
    final Fragment parent = Objects.requireNonNull(activity.getSupportFragmentManager().findFragmentById(containerId));
    return parent.getChildFragmentManager().getPrimaryNavigationFragment();
  }

  public int getSoftInputMode() {
    // By default the layout is left unchanged when the keyboard opens; subclasses override this to
    // get another mode.
    return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING;
  }

  public boolean shouldShowFloatingButton() {
    return false;
  }

  private void applySoftInputMode() {
    requireActivity().getWindow().setSoftInputMode(getSoftInputMode());
  }
}
