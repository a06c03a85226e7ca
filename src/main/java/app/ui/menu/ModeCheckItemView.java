/*
 * A list row that shows a transport mode's tinted icon, its title and a check box image, and
 * toggles the mode's checked state when tapped. bind must run before the row is used: it stores
 * the mode, listener and state, builds the two check box drawables and registers the click
 * handler. Clicks and setChecked both redraw the check box from the shared checked field, but only
 * clicks report the change to the listener.
 */
package app.ui.menu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.graphics.drawable.DrawableCompat;

import app.map.DrawableUtils;

import com.pellerex.algoa.R;

import pellerex.transportapi.domain.Mode;

public final class ModeCheckItemView extends androidx.constraintlayout.widget.ConstraintLayout {
    public ImageView iconView;
    public TextView titleView;
    public ImageView checkBoxView;

    public OnModeCheckedListener listener;
    public boolean checked;
    public Mode mode;

    public @Nullable Drawable checkedIcon, uncheckedIcon;

    public interface OnModeCheckedListener {
        void onModeChecked(@NonNull Mode mode, boolean checked);
    }

    public ModeCheckItemView(Context context) {
        super(context);

        initViews(context);
    }

    public ModeCheckItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews(context);
    }

    public ModeCheckItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initViews(context);
    }

    /**
     * Every constructor calls this, so the three child views are found before bind or setChecked
     * touches them.
     */
    private void initViews(@NonNull Context context) {
        inflate(context, R.layout.line_mode_preference_item, this);

        iconView = findViewById(R.id.mode_imageView);
        titleView = findViewById(R.id.mode_textView);
        checkBoxView = findViewById(R.id.mode_checkBoxView);
    }

    /**
     * titleRsr is passed to setText(int), so it must be a string resource id; a null imageRsr
     * leaves the icon empty.
     */
    public void bind(@NonNull Mode mode, @Nullable Drawable imageRsr, int titleRsr,
                     boolean isChecked, @NonNull OnModeCheckedListener listener) {
        this.listener = listener;
        this.mode = mode;
        this.checked = isChecked;

        int primaryColour = getResources().getColor(R.color.primaryColour);
        int accentColour = getResources().getColor(R.color.accentColour);

        Drawable modeDrawable = null;

        if (imageRsr != null) {
            // Wrapping and mutating gives this drawable its own state, so the primary tint does
            // not spread to other users of the same resource.
            modeDrawable = DrawableCompat.wrap(imageRsr);
            DrawableCompat.setTint(modeDrawable.mutate(), primaryColour);
        }

        // Both check box drawables are rebuilt and tinted on every bind: accent for checked,
        // primary for unchecked. A null lookup stores null, so that state shows no image.
        Drawable checkedIconBase = DrawableUtils.getDrawable(getContext(), R.drawable.ic_baseline_check_box_24px);

        if (checkedIconBase != null) {
            this.checkedIcon = checkedIconBase.mutate();
            DrawableCompat.setTint(checkedIcon, accentColour);
        } else {
            this.checkedIcon = null;
        }

        Drawable uncheckedIconBase = DrawableUtils.getDrawable(getContext(), R.drawable.ic_baseline_check_box_outline_blank_24px);

        if (uncheckedIconBase != null) {
            this.uncheckedIcon = uncheckedIconBase.mutate();
            DrawableCompat.setTint(uncheckedIcon, primaryColour);
        } else {
            this.uncheckedIcon = null;
        }

        checkBoxView.setImageDrawable(this.checked ? this.checkedIcon : this.uncheckedIcon);

        iconView.setImageDrawable(modeDrawable);
        titleView.setText(titleRsr);

        setClickable(true);
        setFocusableInTouchMode(false);
        setFocusable(true);

        // Each tap flips the state, swaps the image and then reports the new value. For example, a
        // row bound with false becomes true and calls onModeChecked(mode, true).
        setOnClickListener(v -> {
            this.checked = !this.checked;
            checkBoxView.setImageDrawable(this.checked ? this.checkedIcon : this.uncheckedIcon);

            this.listener.onModeChecked(this.mode, this.checked);
        });
    }

    /**
     * The listener is not called here, so a state set from code is not echoed back. Before bind,
     * both icons are still null and the check box shows nothing.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
        checkBoxView.setImageDrawable(this.checked ? this.checkedIcon : this.uncheckedIcon);
    }
}
