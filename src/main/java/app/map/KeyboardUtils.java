package app.map;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.ResultReceiver;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import androidx.annotation.NonNull;

import javax.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * A convenience class for interacting with the software input method system.
 */
public final class KeyboardUtils {

  /**
   * Value for callers that pass no hide flags.
   */
  public static final int HIDE_FLAGS_NONE = 0;
  /**
   * Value for callers that pass no show flags.
   */
  public static final int SHOW_FLAGS_NONE = 0;

  /**
   * Hides the software keyboard for the window of the given Fragment.
   *
   * @param fragment A {@link Fragment} instance with which the input
   *                 method may be hidden. Must be non-null.
   * @param flags    Provides additional operating flags.
   * @return {@code true} if the input method was hidden, {@code false} otherwise
   * (also when the Fragment has no context or no window token).
   */
  public static boolean hideSoftInput(@NonNull Fragment fragment, @HideFlags int flags) {
    // Returns false without touching the IMM when the Fragment is not attached or has no view.
    Context context = fragment.getContext();
    if (context == null) {
      return false;
    }

    IBinder windowToken = getWindowToken(fragment);
    if (windowToken == null) {
      return false;
    }

    return hideSoftInputFromWindow(context, windowToken, flags);
  }

  /**
   * Null when the Fragment has no view or the view is not attached to a window.
   */
  @Nullable
  public static IBinder getWindowToken(@NonNull Fragment fragment) {
    @Nullable View view = getRootView(fragment);
    if (view != null) {
      return view.getWindowToken();
    }

    return null;
  }

  @NonNull
  public static IBinder getWindowToken(@NonNull Activity activity) {
    return getRootView(activity).getWindowToken();
  }

  /**
   * Hides the software keyboard for the window of the given Fragment. The
   * provided {@link SoftInputResultReceiver} will be notified of the result.
   *
   * @param fragment A {@link Fragment} instance with which the input
   *                 method may be hidden. Must be non-null.
   * @param flags    Provides additional operating flags.
   * @param receiver The {@link ResultReceiver} which should be notified of
   *                 the result.
   * @return {@code true} if the input method was hidden, {@code false} otherwise.
   * @see ResultReceiver#onReceiveResult(int, Bundle)
   */
  public static boolean hideSoftInput(@NonNull Fragment fragment,
      @HideFlags int flags, @NonNull SoftInputResultReceiver receiver) {
    Context context = fragment.getContext();
    if (context == null) {
      return false;
    }

    IBinder windowToken = getWindowToken(fragment);
    if (windowToken == null) {
      return false;
    }

    return hideSoftInputFromWindow(context, windowToken, flags, receiver);
  }

  /**
   * Hides the software keyboard for the window of the given Activity.
   *
   * @param activity An {@link Activity} with which the input method may be
   *                 hidden. Must be non-null.
   * @param flags    Provides additional operating flags.
   * @return {@code true} if the input method was hidden, {@code false} otherwise.
   */
  public static boolean hideSoftInput(@NonNull Activity activity, @HideFlags int flags) {
    return hideSoftInputFromWindow(activity, getWindowToken(activity), flags);
  }

  /**
   * Hides the software keyboard for the window of the given Activity. The
   * provided {@link SoftInputResultReceiver} will be notified of the result.
   *
   * @param activity An {@link Activity} with which the input method may be
   *                 hidden. Must be non-null.
   * @param flags    Provides additional operating flags.
   * @param receiver The {@link ResultReceiver} which should be notified of
   *                 the result.
   * @return {@code true} if the input method was hidden, {@code false} otherwise.
   * @see ResultReceiver#onReceiveResult(int, Bundle)
   */
  public static boolean hideSoftInput(@NonNull Activity activity,
      @HideFlags int flags, @NonNull SoftInputResultReceiver receiver) {
    return hideSoftInputFromWindow(activity, getWindowToken(activity), flags, receiver);
  }

  /**
   * Hides the software keyboard for the window of the given EditText and
   * clears the EditText's focus.
   *
   * @param editText The {@link EditText} with which the input method may be
   *                 hidden. Must be non-null.
   * @param flags    Provides additional operating flags.
   * @return {@code true} if the input method was hidden, {@code false} otherwise.
   */
  public static boolean hideSoftInput(@NonNull EditText editText, @HideFlags int flags) {
    IBinder windowToken = editText.getWindowToken();
    // The token is read before focus is cleared, then the EditText loses focus even if hiding
    // fails.
    editText.clearFocus();
    return hideSoftInputFromWindow(editText.getContext(), windowToken, flags);
  }

  /**
   * Hides the software keyboard for the window of the given EditText and
   * clears the EditText's focus. The provided {@link SoftInputResultReceiver}
   * will be notified of the result.
   *
   * @param editText The {@link EditText} with which the input method may be
   *                 hidden. Must be non-null.
   * @param flags    Provides additional operating flags.
   * @param receiver The {@link ResultReceiver} which should be notified of
   *                 the result.
   * @return {@code true} if the input method was hidden, {@code false} otherwise.
   * @see ResultReceiver#onReceiveResult(int, Bundle)
   */
  public static boolean hideSoftInput(@NonNull EditText editText,
      @HideFlags int flags, @NonNull SoftInputResultReceiver receiver) {
    IBinder windowToken = editText.getWindowToken();
    // Same order as the two-argument variant: token first, then clearFocus, then the hide request.
    editText.clearFocus();
    return hideSoftInputFromWindow(editText.getContext(), windowToken, flags, receiver);
  }

  /**
   * Toggles the software keyboard for the window of the given Fragment. Does
   * nothing if the Fragment has no context or no window token.
   *
   * @param fragment  A {@link Fragment} instance with which the input method may
   *                  be toggled. Must be non-null.
   * @param showFlags Flags passed as the show flags of the toggle.
   * @param hideFlags Flags passed as the hide flags of the toggle.
   */
  public static void showSoftInput(@NonNull Fragment fragment, @ShowFlags int showFlags,
      @HideFlags int hideFlags) {
    Context context = fragment.getContext();
    if (context == null) {
      return;
    }

    IBinder windowToken = getWindowToken(fragment);
    if (windowToken == null) {
      return;
    }

    InputMethodManager imm = getInputMethodManager(context);
    if (imm != null) {
      // This toggles, so a keyboard already showing is hidden. The token is looked up a second
      // time, not reused from the check above.
      imm.toggleSoftInputFromWindow(getWindowToken(fragment), showFlags, hideFlags);
    }
  }

  /**
   * Toggles the software keyboard for the window of the given Activity.
   *
   * @param activity  An {@link Activity} instance with which the input method
   *                  may be toggled. Must be non-null.
   * @param showFlags Flags passed as the show flags of the toggle.
   * @param hideFlags Flags passed as the hide flags of the toggle.
   */
  public static void showSoftInput(@NonNull Activity activity, @ShowFlags int showFlags,
      @HideFlags int hideFlags) {
    // Unlike the Fragment variant, there is no null check on the window token here.
    InputMethodManager imm = getInputMethodManager(activity);
    if (imm != null) {
      imm.toggleSoftInputFromWindow(getWindowToken(activity), showFlags, hideFlags);
    }
  }

  /**
   * Shows the software keyboard for the given View, after requesting focus
   * for it.
   *
   * @param view  The {@link View} with which the software input method may
   *              be shown.
   * @param flags Provides additional operating flags.
   * @return {@code true} if the software keyboard was shown.
   */
  public static boolean showSoftInput(@NonNull View view, @ShowFlags int flags) {
    // The IMM is asked only if the view took focus. A view that cannot take focus returns false.
    if (view.requestFocus()) {
      InputMethodManager imm = getInputMethodManager(view.getContext());
      if (imm != null) {
        return imm.showSoftInput(view, flags);
      }
    }

    return false;
  }

  /**
   * Shows the software keyboard for the given View, after requesting focus
   * for it, with a provided SoftInputResultReceiver in order to be notified
   * of the results of the request.
   *
   * @param view     The {@link View} with which the software input method
   *                 may be shown. Must be non-null.
   * @param flags    Provides additional operating flags.
   * @param receiver The {@link SoftInputResultReceiver} which should be
   *                 notified with the results of the request to show.
   * @return {@code true} if the software keyboard was shown.
   */
  public static boolean showSoftInput(@NonNull View view,
      @ShowFlags int flags,
      @NonNull SoftInputResultReceiver receiver) {
    if (view.requestFocus()) {
      InputMethodManager imm = getInputMethodManager(view.getContext());
      if (imm != null) {
        // The receiver is notified on the main thread because of the Handler set in its
        // constructor.
        return imm.showSoftInput(view, flags, receiver);
      }
    }

    return false;
  }

  /**
   * Hides the software keyboard for the given window.
   *
   * @param context     A Context instance. Not necessarily an Activity.
   * @param windowToken A view token used to identify the appropriate window.
   *                    Must be non-null.
   * @param flags       Provides additional operating flags.
   * @return the result of {@link InputMethodManager#hideSoftInputFromWindow}
   * or {@code false} if the IMM could not be obtained.
   */
  public static boolean hideSoftInputFromWindow(@NonNull Context context, @NonNull IBinder windowToken,
      @HideFlags int flags) {

    // Returns false when the IMM could not be obtained.
    InputMethodManager imm = getInputMethodManager(context);
    if (imm == null) {
      return false;
    }

    return imm.hideSoftInputFromWindow(windowToken, flags);
  }

  /**
   * Hides the software keyboard for the given window.
   *
   * @param context     A Context instance. Not necessarily an Activity.
   * @param windowToken A view token used to identify the appropriate window.
   *                    Must be non-null.
   * @param flags       Provides additional operating flags.
   * @param receiver    The {@link SoftInputResultReceiver} which should be
   *                    notified with the results of the request to hide the
   *                    software keyboard.
   * @return the result of
   * {@link InputMethodManager#hideSoftInputFromWindow} or {@code false}
   * if the IMM could not be obtained.
   */
  public static boolean hideSoftInputFromWindow(@NonNull Context context, @NonNull IBinder windowToken,
      @HideFlags int flags, @Nullable SoftInputResultReceiver receiver) {

    InputMethodManager imm = getInputMethodManager(context);
    if (imm == null) {
      return false;
    }

    return imm.hideSoftInputFromWindow(windowToken, flags, receiver);
  }

  /**
   * Obtains an {@link InputMethodManager} from the provided {@link Context}.
   *
   * @param context A {@link Context} instance.
   * @return an InputMethodManager, or {@code null} if none is available.
   */
  @Nullable
  public static InputMethodManager getInputMethodManager(@NonNull Context context) {
    // The cast passes a null service through as null. Every caller checks for it.
    return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
  }

  @Nullable
  public static View getRootView(@NonNull Fragment fragment) {
    // Fragment.getView() is null before the view is created and after it is destroyed.
    View currentFocus = fragment.getView();
    if (currentFocus == null) {
      return null;
    }

    return currentFocus.getRootView();
  }

  @NonNull
  public static View getRootView(@NonNull Activity activity) {
    // Activity variants use the decor view, so the Activity must already have a window.
    return activity.getWindow().getDecorView().getRootView();
  }

  /**
   * Receives the result of a show or hide request on the main thread and
   * dispatches it to {@link #onShown(boolean)} or {@link #onHidden(boolean)}.
   */
  public abstract static class SoftInputResultReceiver extends ResultReceiver {

    public SoftInputResultReceiver() {
      // Main-looper Handler, so onReceiveResult and the callbacks always run on the main thread.
      super(new Handler(Looper.getMainLooper()));
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
      // The UNCHANGED codes map to unchanged == true. RESULT_SHOWN and RESULT_HIDDEN map to false.
      switch (resultCode) {
        case InputMethodManager.RESULT_UNCHANGED_SHOWN:
          onShown(true);
          break;

        case InputMethodManager.RESULT_UNCHANGED_HIDDEN:
          onHidden(true);
          break;

        case InputMethodManager.RESULT_SHOWN:
          onShown(false);
          break;

        case InputMethodManager.RESULT_HIDDEN:
          onHidden(false);
          break;

        default:
          // Any code other than the four handled throws rather than being dropped.
          throw new IllegalArgumentException("Invalid result code received!");
      }
    }

    /**
     * Called when the keyboard is hidden after the request.
     *
     * @param unchanged {@code true} if the keyboard was already hidden,
     *                  {@code false} if the request hid it.
     */
    public abstract void onHidden(boolean unchanged);

    /**
     * Called when the keyboard is shown after the request.
     *
     * @param unchanged {@code true} if the keyboard was already shown,
     *                  {@code false} if the request showed it.
     */
    public abstract void onShown(boolean unchanged);
  }

  /**
   * Source-only markers: they document intent and restrict no values.
   */
  @Retention(RetentionPolicy.SOURCE)
  public @interface ShowFlags {
  }

  @Retention(RetentionPolicy.SOURCE)
  public @interface HideFlags {
  }

  @Retention(RetentionPolicy.SOURCE)
  public @interface SoftInputMode {
  }

  @Retention(RetentionPolicy.SOURCE)
  public @interface ResultCode {
  }

  @Retention(RetentionPolicy.SOURCE)
  public @interface InputFlags {
  }

}
