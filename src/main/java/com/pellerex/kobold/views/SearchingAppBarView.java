package com.pellerex.kobold.views;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import app.map.KeyboardUtils;

import com.pellerex.kobold.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * App bar with three states. Idle shows the text view and edit icon. Searching shows the progress
 * indicator with empty text. Editing shows the edit field, keyboard and close icon.
 */
public final class SearchingAppBarView extends ConstraintLayout {
  // Debounce delay before the search text change is reported
  public static final long SEARCH_DELAY_MS = 1000;

  public EditText searchEditText;
  public TextView searchTextView;
  public ImageButton clearButton;
  public ProgressBar loadingIndicator;
  public ImageView leftImageView;
  /**
   * Used only for the debounce. removeCallbacksAndMessages(null) drops everything queued on this
   * handler.
   */
  public final Handler handler = new Handler(Looper.getMainLooper());

  /**
   * Values stored in searchState; the clear button and focus listener branch on them.
   */
  public static final int STATE_IDLE = 0;
  public static final int STATE_SEARCHING = 1;
  public static final int STATE_EDITING = 2;

  @Retention(RetentionPolicy.SOURCE)
  public @interface SearchState {
  }

  @SearchingAppBarView.SearchState
  public int searchState = STATE_IDLE;

  /**
   * Triggered when the back arrow button has been pressed for custom handling
   */
  public interface BackPressedListener {
    void onBackPressed();
  }

  /**
   * Callback to define when the search text changes
   */
  public interface TextChangedListener {
    /**
     * Triggered when the search text changes. Note this is debounced (triggers 1 second after
     * the text stops changing)
     * @param searchText Current text of the search field
     */
    void onSearchTextChanged(@NonNull String searchText);
  }

  /**
   * Callback to handle Clear button taps
   */
  public interface ClearButtonListener {
    /**
     * Clear Button has been touched and the widget is now in Edit mode
     */
    void onEditStarted();

    /**
     * Clear Button has been touched and now the widget is cancelling the Edit
     */
    void onEditCancelled();
  }

  @Nullable
  public BackPressedListener backPressedListener;

  @Nullable
  public TextChangedListener textChangedListener;

  @Nullable
  public ClearButtonListener clearButtonListener;

  @Nullable
  public TextWatcher searchTextWatcher;

  @Nullable
  public FocusListener focusListener;

  public SearchingAppBarView(Context context) {
    super(context);
    initViews();
  }

  public SearchingAppBarView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initViews();
  }

  public SearchingAppBarView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initViews();
  }

  @android.annotation.TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
  public SearchingAppBarView(Context context, AttributeSet attrs, int defStyleAttr,
      int defStyleRes) {
    super(context, attrs, defStyleAttr);
    initViews();
  }

  /**
   * Remove the text changed listener whenever we are programmatically setting the text field
   * Useful for setting the text without triggering a search
   */
  private void detachTextWatcher() {
    // Dropping the pending callbacks as well stops an earlier debounced report from firing after a
    // programmatic text change.
    if (searchTextWatcher != null) {
      searchEditText.removeTextChangedListener(searchTextWatcher);

      searchTextWatcher = null;

      handler.removeCallbacksAndMessages(null);
    }
  }

  /**
   * Reattach the text changed listener after the programmatic text change
   * Useful for setting the text without triggering a search
   */
  private void attachTextWatcher() {
    // The null check means repeated calls add only one watcher. Any report queued before attaching
    // is discarded.
    if (searchTextWatcher == null) {
      searchTextWatcher = new SearchTextWatcher();

      searchEditText.addTextChangedListener(searchTextWatcher);

      handler.removeCallbacksAndMessages(null);
    }
  }

  /**
   * Attempts to remove the focus change listeners
   */
  private void detachFocusListener() {
    if (focusListener != null) {
      focusListener = null;
      searchEditText.setOnFocusChangeListener(null);
    }
  }

  /**
   * Attaches a focus change listener to dynamically switch between text view and edit field
   */
  private void attachFocusListener() {
    if (focusListener == null) {
      focusListener = new FocusListener();
      searchEditText.setOnFocusChangeListener(focusListener);
    }
  }

  private void showEditField() {
    // Make edit field visible
    searchEditText.setFocusableInTouchMode(true);
    searchEditText.setEnabled(true);
    searchEditText.setVisibility(VISIBLE);

    searchEditText.requestFocus();
    searchTextView.setVisibility(INVISIBLE);
    // Ensure text view can't receive focus
    searchTextView.setEnabled(false);
    searchTextView.setFocusable(false);
  }

  /**
   * Switches the visible layout
   */
  private void showSearchTextView() {
    searchEditText.setFocusable(false);
    searchEditText.setEnabled(false);
    searchEditText.setVisibility(View.INVISIBLE);

    // Sync the text from the edit field
    searchTextView.setText(searchEditText.getText());

    searchTextView.setVisibility(View.VISIBLE);

    searchTextView.setEnabled(true);
    searchTextView.setFocusableInTouchMode(true);
    searchTextView.requestFocus();
  }

  /**
   * Initialise the App Bar view
   */
  private void initViews() {
    inflate(getContext(), R.layout.view_searching_app_bar, this);

    ImageView backButton = findViewById(R.id.searchingToolbar_backButton);
    clearButton = findViewById(R.id.searchingToolbar_searchClearButton);
    searchEditText = findViewById(R.id.searchingToolbar_searchEditTextView);
    searchTextView = findViewById(R.id.searchingToolbar_searchTextView);
    leftImageView = findViewById(R.id.searchingToolbar_searchTextLeftImageView);
    loadingIndicator = findViewById(R.id.searchingToolbar_coordinateLoadingIndicator);

    // API 26+ only. Keeps the edit field from taking focus when the window opens, which would
    // trigger the focus listener and enter editing.
    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      searchEditText.setFocusedByDefault(false);
    }

    backButton.setOnClickListener(v -> {
      if (backPressedListener != null) {
        backPressedListener.onBackPressed();
      }
    });

    clearButton.setOnClickListener(v -> {
      // From idle or searching, the clear button enters editing with empty text; from editing it
      // returns to idle. The listener is told after the state has changed.
      switch (searchState) {
        case STATE_IDLE:
        case STATE_SEARCHING:
          setToAppearAcceptingInput(true);

          if (clearButtonListener != null) {
            clearButtonListener.onEditStarted();
          }
          break;
        case STATE_EDITING:
          resetToIdle();

          if (clearButtonListener != null) {
            clearButtonListener.onEditCancelled();
          }
          break;
        default:
          /* No-op */
      }
    });

    searchEditText.setOnClickListener(v -> {
      // showSearchTextView makes the edit field non-focusable, so a tap in that mode enters
      // editing and keeps the existing text.
      if (!searchEditText.isFocusable()) {
        setToAppearAcceptingInput(false);
      }
    });

    searchTextView.setOnClickListener(v -> setToAppearAcceptingInput(false));

    // Starts idle with the focus listener attached. The text watcher is attached only by setText
    // or setToAppearAcceptingInput, so no text change is reported before then.
    resetToIdle();
  }

  /**
   * Listener for callbacks when the back button has been pressed
   * @param editButtonClickedListener The BackPressedListener instance
   */
  public void setBackPressedListener(@Nullable BackPressedListener editButtonClickedListener) {
    this.backPressedListener = editButtonClickedListener;
  }

  /**
   * The callback to handle Clear being triggered
   * @param clearButtonListener The ClearButtonListener instance
   */
  public void setClearButtonListener(@Nullable ClearButtonListener clearButtonListener) {
    this.clearButtonListener = clearButtonListener;
  }

  /**
   * Sets the hint for the Search edit field.
   * @param hintRes String Resource ID
   */
  public void setHint(@StringRes int hintRes) {
    searchEditText.setHint(hintRes);
  }

  public void setText(@StringRes int titleResId) {
    // Detached so this programmatic text does not start a debounced report. Reattaching adds the
    // watcher even if none was attached before.
    detachTextWatcher();

    searchEditText.setText(titleResId);
    searchTextView.setText(titleResId);

    attachTextWatcher();
  }

  /**
   * Set the listener for when search text is changed (debounced)
   * @param textChangedListener The TextChangedListener instance
   */
  public void setTextChangedListener(@Nullable TextChangedListener textChangedListener) {
    this.textChangedListener = textChangedListener;
  }

  /**
   * Sets the text of the search field and text view without triggering the text changed listener.
   * @param title String to use in the search text
   */
  public void setText(@Nullable CharSequence title) {
    detachTextWatcher();

    searchEditText.setText(title);
    searchTextView.setText(title);

    attachTextWatcher();
  }

  /**
   * Force the view to prepare for active editing
   * @param clearTheText Clears the existing text from the search field when force active
   */
  public void setToAppearAcceptingInput(final boolean clearTheText) {
    // Detached first because showEditField moves focus. With the listener attached, that focus
    // change would call back into this method or into resetToIdle.
    detachFocusListener();

    searchState = STATE_EDITING;

    clearButton.setImageResource(R.drawable.ic_baseline_close_24px);

    // true empties the field; false selects all text so typing replaces it. If the watcher is
    // already attached, emptying the field schedules a debounced report of "".
    if (clearTheText) {
      searchEditText.setText("");
    } else {
      searchEditText.setSelection(
          0, searchEditText.getText() != null ? searchEditText.getText().length() : 0);
    }

    loadingIndicator.setVisibility(INVISIBLE);

    leftImageView.setVisibility(VISIBLE);

    searchEditText.setHint(getResources().getString(R.string.searchingAppbar_hint_editSearchText));
    searchTextView.setHint(getResources().getString(R.string.searchingAppbar_hint_editSearchText));

    showEditField();

    // Show the keyboard for editing
    KeyboardUtils.showSoftInput(searchEditText, InputMethodManager.SHOW_FORCED);

    attachTextWatcher();

    // Reattached last, after the focus moves above, so those moves don't re-enter the listener.
    attachFocusListener();
  }

  /**
   * Indicates if the view is currently in the editing state
   * @return True if we are in editing state
   */
  public boolean isEditing() {
    return searchState == STATE_EDITING;
  }

  /**
   * Force the view to prepare for a search in progress
   */
  public void startSearching() {
    // The state is set before showSearchTextView moves focus away from the edit field. The focus
    // listener then sees searching and doesn't reset to idle.
    searchState = STATE_SEARCHING;

    clearButton.setImageResource(R.drawable.ic_baseline_edit_24px);
    loadingIndicator.setVisibility(VISIBLE);
    leftImageView.setVisibility(INVISIBLE);

    detachTextWatcher();
    searchEditText.setText("");
    searchTextView.setText("");

    searchEditText.setHint(
        getResources().getString(R.string.searchingAppbar_hint_editSearchText_searching));
    searchTextView.setHint(
        getResources().getString(R.string.searchingAppbar_hint_editSearchText_searching));

    showSearchTextView();

    KeyboardUtils.hideSoftInput(searchEditText, 0);

    attachFocusListener();
  }

  /**
   * Change the search's hint text
   * @param hint CharSequence text to use for the search edit text hint
   */
  public void setHint(@Nullable CharSequence hint) {
    searchEditText.setHint(hint);
  }

  /**
   * Force the view back into the normal state
   */
  public void resetToIdle() {
    // Detached for the same reason as in setToAppearAcceptingInput: showSearchTextView changes
    // focus.
    detachFocusListener();

    searchState = STATE_IDLE;

    clearButton.setImageResource(R.drawable.ic_baseline_edit_24px);
    loadingIndicator.setVisibility(INVISIBLE);
    leftImageView.setVisibility(VISIBLE);
    searchEditText.setHint(getResources().getString(R.string.searchingAppbar_hint_editSearchText));
    searchTextView.setHint(getResources().getString(R.string.searchingAppbar_hint_editSearchText));

    showSearchTextView();

    KeyboardUtils.hideSoftInput(searchEditText, 0);

    attachFocusListener();
  }

  /**
   * A flag that checks if the state is idle
   * @return True if in the idle state
   */
  public boolean isIdle() {
    return searchState == STATE_IDLE;
  }

  /**
   * A flag that checks if the state is searching
   * @return True if in the searching state
   */
  public boolean isSearching() {
    return searchState == STATE_SEARCHING;
  }

  public class SearchTextWatcher implements TextWatcher {
    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
      // Every change cancels the pending report and afterTextChanged schedules a new one. The
      // listener fires once, 1000 ms after the last change; edits at 0, 400 and 900 ms give a
      // single report at 1900 ms.
      handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void afterTextChanged(Editable editable) {
      handler.removeCallbacksAndMessages(null);

      handler.postDelayed(() -> {
          if (textChangedListener != null) {
            textChangedListener.onSearchTextChanged(
                TextUtils.isEmpty(editable) ? "" : editable.toString());
          }
      }, SEARCH_DELAY_MS);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
      handler.removeCallbacksAndMessages(null);
    }
  }

  /**
   * Listener to handle when the search bar gains focus, ie is tapped - this switches between the
   * Text display and Edit field
   */
  public class FocusListener implements View.OnFocusChangeListener {
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
      // Gaining focus enters editing and keeps the text. Losing focus returns to idle, except
      // while searching, so a running search keeps its indicator.
      if (hasFocus) {
        setToAppearAcceptingInput(false);
      } else if (!isSearching()) {
        resetToIdle();
      }
    }
  }
}
