package com.pellerex.kobold.views;

import android.annotation.TargetApi;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.google.android.material.button.MaterialButton;
import com.pellerex.kobold.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Onboarding footer with a button on each side of a dot indicator, inflated from a layout into
 * this view.
 */
public final class OnboardingProgressView extends ConstraintLayout {
  public DotIndicatorView dotIndicatorView;
  public MaterialButton leftButton;
  public MaterialButton rightButton;

  /**
   * The only values getButton accepts; any other ID makes every button method throw.
   */
  public static final int LEFT_BUTTON = 0;
  public static final int RIGHT_BUTTON = 1;

  public OnboardingProgressView(@NonNull Context context) {
    super(context);
    initViews();
  }

  public OnboardingProgressView(@NonNull Context context, @NonNull AttributeSet attrs) {
    super(context, attrs);
    initViews();
  }

  public OnboardingProgressView(@NonNull Context context, @NonNull AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initViews();
  }

  @TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
  public OnboardingProgressView(
      @NonNull Context context, @NonNull AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr);
    initViews();
  }

  /**
   * Every constructor calls this, so the fields are set however the view is created. The layout
   * must hold all three IDs, or the matching field stays null.
   */
  private void initViews() {
    inflate(getContext(), R.layout.view_onboarding_progress, this);

    leftButton = findViewById(R.id.onboardingProgress_leftButton);
    rightButton = findViewById(R.id.onboardingProgress_rightButton);
    dotIndicatorView = findViewById(R.id.onboardingProgress_dotIndicatorView);
  }

  private MaterialButton getButton(@OnboardingProgressView.ButtonId int buttonId) {
    if (buttonId == RIGHT_BUTTON) {
      return rightButton;
    } else if (buttonId == LEFT_BUTTON) {
      return leftButton;
    }
    // An unknown ID fails straight away instead of quietly configuring nothing.
    throw new IllegalArgumentException("Unknown Button ID!");
  }

  /**
   * Sets the label text, content description and click listener of the specified button
   * @param buttonId The ID of the button to configure
   * @param labelTextRes String resource ID for the main label text
   * @param contentDescriptionText Text representation of the Text Resource. Used for accessibility
   * @param clickListener OnClickListener callback for button clicks
   */
  public void configureButton(@ButtonId int buttonId, @StringRes int labelTextRes,
      @NonNull CharSequence contentDescriptionText, @NonNull View.OnClickListener clickListener) {
    MaterialButton button = getButton(buttonId);

    button.setOnClickListener(clickListener);
    button.setText(labelTextRes);

    // Announces only when the description is non-empty and differs from the current one.
    // Configuring again with the same text stays silent.
    if (!contentDescriptionText.equals(button.getContentDescription())
        && !TextUtils.isEmpty(contentDescriptionText)) {
      button.setContentDescription(contentDescriptionText);
      button.announceForAccessibility(contentDescriptionText);
    }
  }

  /**
   * Disables the specified button. See {@link MaterialButton#setEnabled(boolean)}
   * @param buttonId The ID of the button to disable
   */
  public void disableButton(@ButtonId int buttonId) {
    getButton(buttonId).setEnabled(false);
  }

  /**
   *  Enables the specified button. See {@link MaterialButton#setEnabled(boolean)}
   * @param buttonId The ID of the button to enable
   */
  public void enableButton(@ButtonId int buttonId) {
    getButton(buttonId).setEnabled(true);
  }

  /**
   *  Hides the specified button
   * @param buttonId The ID of the button to hide
   */
  public void hideButton(@ButtonId int buttonId) {
    Button button = getButton(buttonId);

    // INVISIBLE rather than GONE keeps the button's space, so the indicator and the other button
    // don't shift.
    button.setVisibility(View.INVISIBLE);

    // Screen readers also skip the hidden button. showButton reverses both steps.
    button.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
  }

  /**
   *  Shows the specified button
   * @param buttonId The ID of the button to show
   */
  public void showButton(@ButtonId int buttonId) {
    Button button = getButton(buttonId);

    button.setVisibility(View.VISIBLE);

    button.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
  }

  //region DotIndicatorView helpers

  public void setDotIndicatorText(int dotIndicatorId,
      int labelTextRes, @NonNull CharSequence contentDescriptionText) {
    dotIndicatorView.setIndicator(dotIndicatorId, labelTextRes, contentDescriptionText);
  }

  //endregion

  @Retention(RetentionPolicy.SOURCE)
  public @interface ButtonId {
  }
}
