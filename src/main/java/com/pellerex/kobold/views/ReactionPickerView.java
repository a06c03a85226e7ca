/*
 * Builds a horizontal row of three tappable text views whose labels come from three fixed UTF-8
 * byte sequences, and tracks which one is chosen. Taps and setChosenReaction both store the label
 * in chosenReaction and move a shared highlight drawable so that exactly one view carries it,
 * while taps also notify the optional ReactionListener. animateSelection plays a pulse and a timed
 * highlight sweep across the row without changing chosenReaction. getChosenReaction reads the
 * stored label back, and it stays absent until a tap or a valid setChosenReaction call.
 */
package com.pellerex.kobold.views;

import android.annotation.TargetApi;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.Px;

import com.google.android.gms.common.internal.Preconditions;
import com.google.common.base.Optional;
import com.pellerex.kobold.R;

import java.nio.charset.StandardCharsets;

public final class ReactionPickerView extends LinearLayout {
  /**
   * Each of the three views is created in initViews, and every later method reads or writes these
   * fields without null checks, so they must exist before any other call.
   */
  public TextView unsatisfiedView;
  public TextView neutralView;
  public TextView satisfiedView;

  /**
   * These arrays must stay above reactionLabels, because static initializers run in textual order
   * and toUtf8String would otherwise receive null.
   */
  public static final byte[] unsatisfiedBytes = {
      (byte) 0xF0, (byte) 0x9F, (byte) 0x99, (byte) 0x81
  };

  public static final byte[] neutralBytes = {
      (byte) 0xF0, (byte) 0x9F, (byte) 0x98, (byte) 0x90
  };

  public static final byte[] satisfiedBytes = {
      (byte) 0xF0, (byte) 0x9F, (byte) 0x99, (byte) 0x82
  };

  /**
   * The indices are fixed: 0 goes to unsatisfiedView, 1 to neutralView and 2 to satisfiedView, and
   * setChosenReaction compares against the same indices.
   */
  public static final String[] reactionLabels = new String[] {
      toUtf8String(unsatisfiedBytes),
      toUtf8String(neutralBytes),
      toUtf8String(satisfiedBytes)};

  /**
   * Only user taps invoke these callbacks, each passing the tapped view's current text.
   * setChosenReaction never calls them.
   */
  public interface ReactionListener {
    /**
     * Callback triggered when the Unsatisfied face is clicked
     * @param reaction: The Unsatisfied Reaction Text
     */
    void onUnsatisfiedSelected(@NonNull String reaction);

    /**
     * Callback triggered when the Neutral face is clicked
     * @param reaction: The Neutral Reaction Text
     */
    void onNeutralSelected(@NonNull String reaction);


    /**
     * Callback triggered when the Satisfied face is clicked
     * @param reaction: The Satisfied Reaction Text
     */
    void onSatisfiedSelected(@NonNull String reaction);
  }

  /**
   * The reaction listener for user triggered reaction selection actions.
   */
  @Nullable
  public ReactionListener reactionListener = null;

  /**
   * The reaction that has been selected during the current session
   */
  @Nullable
  public String chosenReaction = null;

  public ReactionPickerView(@NonNull Context context) {
    super(context);
    initViews();
  }

  public ReactionPickerView(@NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    initViews();
  }

  public ReactionPickerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initViews();
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public ReactionPickerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr,
      int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    initViews();
  }

  /**
   * Called by every constructor, so the row is built in code and needs no layout resource.
   */
  private void initViews() {
    setOrientation(HORIZONTAL);

    // Each view is a square of this size. The outer margins use appWide_standard, and each inner
    // edge uses half of it, so two neighbouring views are separated by twice
    // appWide_standard_half.
    int reactionViewDimension = getResources().getDimensionPixelSize(
        R.dimen.appWide_standard_quadruple);
    int reactionViewMarginLeft =
        getResources().getDimensionPixelSize(R.dimen.appWide_standard);
    int reactionViewMarginRight =
        getResources().getDimensionPixelSize(R.dimen.appWide_standard);
    int reactionViewMarginInner =
        getResources().getDimensionPixelSize(R.dimen.appWide_standard_half);

    int reactionViewMarginTop =
        getResources().getDimensionPixelSize(R.dimen.appWide_standard);
    int reactionViewMarginBottom =
        getResources().getDimensionPixelSize(R.dimen.appWide_standard);

    unsatisfiedView = new TextView(getContext());
    unsatisfiedView.setText(reactionLabels[0]);
    unsatisfiedView.setContentDescription(
        getResources().getString(R.string.reactionsPicker_contentDescription_unsatisfied));

    LayoutParams unSatisfiedParams = new LayoutParams(
        reactionViewDimension, reactionViewDimension);
    unSatisfiedParams.setMargins(
        reactionViewMarginLeft,
        reactionViewMarginTop,
        reactionViewMarginInner,
        reactionViewMarginBottom);
    unSatisfiedParams.gravity = Gravity.CENTER;
    unsatisfiedView.setLayoutParams(unSatisfiedParams);
    // The listener is looked up at tap time, so setReactionClickedListener can be called before or
    // after construction. The same three steps are repeated below for the other two views: store
    // the text, move the highlight, then notify.
    unsatisfiedView.setOnClickListener(view -> {
      chosenReaction = unsatisfiedView.getText().toString();

      unsatisfiedView.setBackgroundResource(R.drawable.reaction_picker_selected_background);
      neutralView.setBackground(null);
      satisfiedView.setBackground(null);

      if (reactionListener != null) {
        reactionListener.onUnsatisfiedSelected(chosenReaction);
      }
    });

    neutralView = new TextView(getContext());
    neutralView.setText(reactionLabels[1]);
    neutralView.setContentDescription(
        getResources().getString(R.string.reactionsPicker_contentDescription_neutral));

    LayoutParams neutralParams = new LayoutParams(reactionViewDimension, reactionViewDimension);
    neutralParams.setMargins(
        reactionViewMarginInner,
        reactionViewMarginTop,
        reactionViewMarginInner,
        reactionViewMarginBottom);
    neutralParams.gravity = Gravity.CENTER;
    neutralView.setLayoutParams(neutralParams);
    neutralView.setOnClickListener(view -> {
      chosenReaction = neutralView.getText().toString();

      unsatisfiedView.setBackground(null);
      neutralView.setBackgroundResource(R.drawable.reaction_picker_selected_background);
      satisfiedView.setBackground(null);

      if (reactionListener != null) {
        reactionListener.onNeutralSelected(chosenReaction);
      }
    });

    satisfiedView = new TextView(getContext());
    satisfiedView.setText(reactionLabels[2]);
    satisfiedView.setContentDescription(
        getResources().getString(R.string.reactionsPicker_contentDescription_satisfied));

    LayoutParams satisfiedParams = new LayoutParams(reactionViewDimension, reactionViewDimension);
    satisfiedParams.setMargins(
        reactionViewMarginInner,
        reactionViewMarginTop,
        reactionViewMarginRight,
        reactionViewMarginBottom);
    satisfiedParams.gravity = Gravity.CENTER;
    satisfiedView.setLayoutParams(satisfiedParams);
    satisfiedView.setOnClickListener(view -> {
      chosenReaction = satisfiedView.getText().toString();

      unsatisfiedView.setBackground(null);
      neutralView.setBackground(null);
      satisfiedView.setBackgroundResource(R.drawable.reaction_picker_selected_background);

      if (reactionListener != null) {
        reactionListener.onSatisfiedSelected(chosenReaction);
      }
    });

    // Styling runs after the layout params are set and before the views are added. The padding set
    // there lifts the glyph above the bottom edge.
    styleReactionView(unsatisfiedView, reactionViewDimension);
    styleReactionView(neutralView, reactionViewDimension);
    styleReactionView(satisfiedView, reactionViewDimension);

    addView(unsatisfiedView);
    addView(neutralView);
    addView(satisfiedView);
  }

  /**
   * Convert the UTF-8 byte array to String representation
   * @param utf8 Byte Array
   * @return UTF8 Character represented as a character sequence
   */
  @NonNull
  public static String toUtf8String(@NonNull final byte[] utf8) {
    // Decodes each byte as UTF-8. A four-byte array can yield a single code point that Java stores
    // as two chars.
    return new String(utf8, StandardCharsets.UTF_8);
  }

  /**
   * Pulses all reaction views and highlights each of them in turn before clearing the highlight
   */
  public void animateSelection() {
    // All three pulses start together. Each lasts 200 ms in total: a 100 ms scale-up followed by
    // one reversed repeat.
    pulseView(unsatisfiedView);
    pulseView(neutralView);
    pulseView(satisfiedView);

    // Highlight each reaction in turn, then clear the highlight
    Handler delayHandler = new Handler(Looper.getMainLooper());
    // The highlight moves left to right at 0, 200 and 400 ms and is cleared from all views at 600
    // ms. The last step also removes any highlight that a tap or setChosenReaction set before it,
    // but chosenReaction itself is left unchanged.
    delayHandler.post(
        () -> {
          unsatisfiedView.setBackgroundResource(R.drawable.reaction_picker_selected_background);
          neutralView.setBackground(null);
          satisfiedView.setBackground(null);
        });

    delayHandler.postDelayed(
        () -> {
          unsatisfiedView.setBackground(null);
          neutralView.setBackgroundResource(R.drawable.reaction_picker_selected_background);
          satisfiedView.setBackground(null);
        }, 200);

    delayHandler.postDelayed(
        () -> {
          unsatisfiedView.setBackground(null);
          neutralView.setBackground(null);
          satisfiedView.setBackgroundResource(R.drawable.reaction_picker_selected_background);
        }, 400);

    delayHandler.postDelayed(
        () -> {
          unsatisfiedView.setBackground(null);
          neutralView.setBackground(null);
          satisfiedView.setBackground(null);
        }, 600);
  }

  /**
   * This method is static and public, so any TextView can take the same look. It sizes text
   * through applyTextSize and reads only the view's own resources.
   */
  public static void styleReactionView(
      @NonNull final TextView view, @Px final int viewDimension) {
    Resources resources = view.getResources();

    // Resources.getColor(int) is the form without a theme, so the color comes from the resource as
    // defined, not from the current theme.
    view.setTextColor(resources.getColor(R.color.onWindowBackgroundColourPrimary));
    view.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
    view.setClickable(true);
    view.setFocusable(true);
    view.setPadding(
        0,
        0,
        0,
        resources.getDimensionPixelSize(R.dimen.appWide_standard_quarter));
    view.setTextIsSelectable(false);

    view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);

    applyTextSize(view, resources);
  }

  /**
   * Applies the text size to the reaction views after they have been created. Uses the native
   * autosizing feature if possible.
   * @param view The TextView to apply the text size to
   * @param resources Context Resources
   */
  public static void applyTextSize(@NonNull final TextView view, @NonNull final Resources resources) {
    // From API 26 on, the platform scales the glyph uniformly to fit the view's bounds. On earlier
    // versions the size is fixed: for a 64 px quadruple dimension the text becomes 64 × 0.75 = 48
    // px.
    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      view.setAutoSizeTextTypeWithDefaults(TextView.AUTO_SIZE_TEXT_TYPE_UNIFORM);
    } else {
      view.setTextSize(
          TypedValue.COMPLEX_UNIT_PX,
          resources.getDimensionPixelSize(R.dimen.appWide_standard_quadruple) * 0.75f);
    }
  }

  /**
   * Causes a reaction view to pulse to provide the user feedback that a selection was made.
   * @param view The TextView for the selected reaction picker
   */
  private void pulseView(@NonNull final TextView view) {
    // The scale runs from 1 to 1.2 on both axes, with the pivot at half the view's own width and
    // height, so the view grows from its center.
    ScaleAnimation pulseAnimation =
        new ScaleAnimation(
            1f,
            1.2f,
            1f,
            1.2f,
            Animation.RELATIVE_TO_SELF,
            .5f,
            Animation.RELATIVE_TO_SELF,
            .5f);
    pulseAnimation.setDuration(100);
    pulseAnimation.setInterpolator(new LinearInterpolator());
    // One repeat in REVERSE mode plays the scale back down, so the view ends at its original size.
    pulseAnimation.setRepeatCount(1);
    pulseAnimation.setRepeatMode(Animation.REVERSE);

    view.startAnimation(pulseAnimation);
  }

  /**
   * Gets the Chosen Reaction Face Text
   * @return Chosen Reaction Face with an empty Optional if a reaction hasn't been picked
   */
  public @NonNull Optional<String> getChosenReaction() {
    // Returns an absent Optional while chosenReaction is null.
    return Optional.fromNullable(chosenReaction);
  }

  /**
   * Sets the Chosen Reaction Face Text if it is valid, ie one of {@link #reactionLabels}
   * @param chosenReaction Reaction Label (has to be one of {@link #reactionLabels})
   */
  public void setChosenReaction(@NonNull String chosenReaction) {
    // Empty or null text fails here with IllegalArgumentException before any view is touched.
    Preconditions.checkArgument(!TextUtils.isEmpty(chosenReaction));

    // Only exact matches against reactionLabels are accepted. Each branch stores the label, sets
    // it as that view's text and gives that view the sole highlight, without pulsing and without
    // notifying the listener.
    if (reactionLabels[0].equals(chosenReaction)) {
      this.chosenReaction = chosenReaction;
      unsatisfiedView.setText(this.chosenReaction);
      unsatisfiedView.setBackgroundResource(R.drawable.reaction_picker_selected_background);
      neutralView.setBackground(null);
      satisfiedView.setBackground(null);
    } else if (reactionLabels[1].equals(chosenReaction)) {
      this.chosenReaction = chosenReaction;
      neutralView.setText(this.chosenReaction);
      unsatisfiedView.setBackground(null);
      neutralView.setBackgroundResource(R.drawable.reaction_picker_selected_background);
      satisfiedView.setBackground(null);
    } else if (reactionLabels[2].equals(chosenReaction)) {
      this.chosenReaction = chosenReaction;
      satisfiedView.setText(this.chosenReaction);
      unsatisfiedView.setBackground(null);
      neutralView.setBackground(null);
      satisfiedView.setBackgroundResource(R.drawable.reaction_picker_selected_background);
    } else {
      // Any other string leaves chosenReaction and all three backgrounds exactly as they were.
      throw new IllegalArgumentException("Not a valid reaction!");
    }
  }


  /**
   * Sets the reaction selection listener for user triggered reaction taps
   * @param reactionListener The ReactionListener instance
   */
  public void setReactionClickedListener(@Nullable final ReactionListener reactionListener) {
    // Passing null stops tap notifications. Taps still update chosenReaction and the highlight.
    this.reactionListener = reactionListener;
  }
}
