/*
 * Hides or shows the soft keyboard through the system input method service.
 */
package survey.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyboardUtils {

    public static void hideKeyboard(Activity activity) {

        if (activity == null) {
            return;
        }

      InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

      View currentFocusedView = activity.getCurrentFocus();

      // With nothing focused, a fresh View gives the call a non-null object to take a window token
      // from.
      if (currentFocusedView == null)
          currentFocusedView = new View(activity);

      inputManager.hideSoftInputFromWindow(currentFocusedView.getWindowToken(), 0);
  }

  public static void showKeyboard(Activity activity, EditText editText) {
      InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
      // SHOW_IMPLICIT marks the request as not made explicitly by the user.
      inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
  }

}
