/*
 * Base activity that reports analytics to Flurry and controls the Instabug floating button, acting
 * as the host that BaseFragment and HostedFragment delegate to. A boolean resource gates all
 * Flurry work: sessions open in onStart and close in onStop, and each track call logs the built
 * event name before recording it. The bug-reporting hooks check the application's component and
 * turn the floating button on or off through a static flag that every activity in the process
 * shares.
 */
package app.kobold;

import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.common.base.Optional;
import com.instabug.bug.BugReporting;
import com.instabug.library.invocation.InstabugInvocationEvent;
import com.pellerex.algoa.R;
import com.pellerex.kobold.KoboldApp;

import app.analytics.AnalyticsEventTracker;
import app.analytics.ButtonClickEventBuilder;
import app.analytics.NavigateEventBuilder;
import app.instabug.InstabugHooks;
import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryEventRecordStatus;

public abstract class BaseActivity extends AppCompatActivity implements AnalyticsEventTracker, InstabugHooks {

  public static final String TAG = BaseActivity.class.getName();

  /**
   * Whether the Instabug floating button has been turned on.
   */
  public static boolean floatingButtonShown = false;

  public interface Mode2 {
    int LEVEL_ONE = 1;
    int LEVEL_TWO = 2;
  }

  @Override
  public boolean isTrackingEnabled() {
    return isFlurryEnabled();
  }

  private boolean isFlurryEnabled() {
    // Read from resources on every call, not cached, so tracking and sessions always follow the
    // current flurry_enabled value.
    return getResources().getBoolean(R.bool.flurry_enabled);
  }

  private boolean isBugReportingEnabled() {
    // Bug reporting is on when the application's component says so. The Application must be a
    // KoboldApp, or the cast in getKoboldApp throws ClassCastException.
    return getKoboldApp().getAppComponent().isEnabled();
  }

  private KoboldApp getKoboldApp() {
    return (KoboldApp) getApplication();
  }

  @NonNull
  @Override
  public Optional<FlurryEventRecordStatus> track(@NonNull NavigateEventBuilder event) {
    // With Flurry off, nothing is logged or recorded and the caller gets an absent result.
    if (isFlurryEnabled()) {
      Log.i(TAG, event.build());
      // Flurry answers null until it has been set up with a key (KoboldApp skips it without one).
      return Optional.fromNullable(FlurryAgent.logEvent(event.build()));
    }
    return Optional.absent();
  }

  @NonNull
  @Override
  public Optional<FlurryEventRecordStatus> track(@NonNull ButtonClickEventBuilder event) {
    if (isFlurryEnabled()) {
      Log.i(TAG, event.build());
      return Optional.fromNullable(FlurryAgent.logEvent(event.build()));
    }
    return Optional.absent();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setTheme(R.style.KoboldTheme_NoActionBar);
  }

  @Override
  public void onStart() {
    super.onStart();
    if (isFlurryEnabled()) {
      // The session start and end share the same flag check, so an end is only sent when the
      // matching start would have been.
      FlurryAgent.onStartSession(this);
    }
  }

  @Override
  public void onStop() {
    super.onStop();
    if (isFlurryEnabled()) {
      FlurryAgent.onEndSession(this);
    }
  }

  @Override
  public boolean isEnabled() {
    return isBugReportingEnabled();
  }

  @Override
  public void activate() {
    // Shows the Instabug floating button once while bug reporting is enabled.
    if (!floatingButtonShown && isBugReportingEnabled()) {
      // The flag is set before the Instabug call, so later activate calls from any screen skip it
      // until reset clears the shared flag.
      floatingButtonShown = true;
      BugReporting.setInvocationEvents(InstabugInvocationEvent.FLOATING_BUTTON);
    }
  }

  @Override
  public void deactivate() {
    if (isBugReportingEnabled()) {
      getKoboldApp().getAppComponent().show();
    }
  }

  /**
   *  Turn off injection of InstaBug floating button in UI.
   */
  @Override
  public void reset() {
    // Acts only when the shared flag says the button was turned on, so repeated resets make at
    // most one Instabug call.
    if (floatingButtonShown && isBugReportingEnabled()) {
      floatingButtonShown = false;
      BugReporting.setInvocationEvents(InstabugInvocationEvent.NONE);
    }
  }
}
