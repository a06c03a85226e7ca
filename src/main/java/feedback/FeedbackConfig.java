package feedback;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.DrawableRes;

import com.google.common.base.Optional;
import com.pellerex.algoa.R;

import java.util.Objects;

/**
 * A configuration object for ActionableFeedbackFragment.
 */
public final class FeedbackConfig implements Parcelable {

    /**
     * Sentinel action for a config without a button. The Builder starts with it, and only
     * setButton replaces it.
     */
    public static final int NO_ACTION = -1;

    /**
     * A Parcelable Creator for FeedbackConfig objects.
     */
    public static final Creator<FeedbackConfig> CREATOR = new Creator<FeedbackConfig>() {

        @Override
        public FeedbackConfig createFromParcel(final Parcel parcel) {
            return new FeedbackConfig(parcel);
        }

        @Override
        public FeedbackConfig[] newArray(final int size) {
            return new FeedbackConfig[size];
        }
    };

    @DrawableRes
    public final int icon;
    @NonNull
    public final String title;
    @NonNull
    public final String body;
    @NonNull
    public final Optional<String> buttonText;
    public final int action;

    /**
     * Constructs a FeedbackConfig.
     *
     * @param icon       the icon resource
     * @param title      the title
     * @param body       the body
     * @param action     the action code (optional)
     * @param buttonText the action button text (optional)
     */
    public FeedbackConfig(@DrawableRes final int icon, @NonNull final String title, @NonNull final String body, final int action,
                          @NonNull final Optional<String> buttonText) {
        this.icon = icon;
        this.title = title;
        this.body = body;
        this.buttonText = buttonText;
        this.action = action;
    }

    public FeedbackConfig(@NonNull final Parcel parcel) {
        // Read order must match writeToParcel exactly: icon, title, body, button text, action.
        // Reordering either side shifts every later field.
        this.icon = parcel.readInt();
        // A null title or body fails here with NullPointerException instead of reaching the views.
        this.title = Objects.requireNonNull(parcel.readString());
        this.body = Objects.requireNonNull(parcel.readString());
        // An absent button is written as a null string and comes back as Optional.absent(). An
        // empty string would come back present.
        this.buttonText = Optional.fromNullable(parcel.readString());
        this.action = parcel.readInt();
    }

    /**
     * Gets the action code for this FeedbackConfig.
     *
     * @return the action code
     */
    public int getAction() {
        return action;
    }

    /**
     * Gets the button text for this FeedbackConfig, if there is one.
     *
     * @return an Optional containing the button text
     */
    @NonNull
    public Optional<String> getButtonText() {
        return buttonText;
    }

    /**
     * Gets the body for this FeedbackConfig.
     *
     * @return the body
     */
    @NonNull
    public String getBody() {
        return body;
    }

    /**
     * Gets the drawable icon resource for this FeedbackConfig.
     *
     * @return the drawable icon
     */
    @DrawableRes
    public int getIcon() {
        return icon;
    }

    /**
     * Gets the title for this FeedbackConfig.
     *
     * @return the title
     */
    @NonNull
    public String getTitle() {
        return title;
    }

    /**
     * Checks if the FeedbackConfig has a button.
     *
     * @return true if there is a button; false otherwise
     */
    public boolean hasButton() {
        // True exactly when button text was supplied. bind uses this to show or hide the button.
        return buttonText.isPresent();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel parcel, final int flags) {
        // Must stay in the same order as the Parcel constructor reads.
        parcel.writeInt(icon);
        parcel.writeString(title);
        parcel.writeString(body);
        // orNull() writes null for an absent button so the reading constructor restores absent
        // through fromNullable.
        parcel.writeString(buttonText.orNull());
        parcel.writeInt(action);
    }

    /**
     * A FeedbackConfig Builder.
     */
    public static final class Builder {

        public String title, body, buttonText;
        @DrawableRes
        public int icon = R.drawable.ic_baseline_info_24px;
        public int action = NO_ACTION;

        /**
         * Sets the drawable icon resource for this FeedbackConfig, if any.
         *
         * @param icon the icon resource
         * @return this Builder
         */
        public Builder setIcon(@DrawableRes final int icon) {
            this.icon = icon;
            return this;
        }

        /**
         * Sets the title for this FeedbackConfig.
         *
         * @param title the title
         * @return this Builder
         */
        public Builder setTitle(@NonNull final String title) {
            // Rejects null or empty text, and throws on a second call once a title is set, so a
            // title is set at most once per Builder.
            if (TextUtils.isEmpty(title)) {
                throw new IllegalArgumentException("Must supply title text!");
            }
            if (!TextUtils.isEmpty(this.title)) {
                throw new IllegalArgumentException("Title text has already been set!");
            }
            this.title = title;
            return this;
        }

        /**
         * Sets the body for this FeedbackConfig.
         *
         * @param body the body
         * @return this Builder
         */
        public Builder setBody(@NonNull final String body) {
            if (TextUtils.isEmpty(body)) {
                throw new IllegalArgumentException("Must supply body text!");
            }
            if (!TextUtils.isEmpty(this.body)) {
                throw new IllegalArgumentException("Body text has already been set!");
            }
            this.body = body;
            return this;
        }

        /**
         * Sets a button label and action for this FeedbackConfig, if any.
         *
         * @param action the button action
         * @param text   the button label
         * @return this Builder
         */
        public Builder setButton(final int action, @NonNull final String text) {
            if (TextUtils.isEmpty(text)) {
                throw new IllegalArgumentException("Must supply button text!");
            }
            // A second setButton call throws even with a different action, so a config carries at
            // most one button.
            if (!TextUtils.isEmpty(this.buttonText)) {
                throw new IllegalArgumentException("Only one button is currently supported!");
            }
            this.buttonText = text;
            this.action = action;
            return this;
        }

        /**
         * Constructs a FeedbackConfig based on the current contents of this Builder.
         *
         * @return a FeedbackConfig
         */
        public FeedbackConfig build() {
            // The setters are optional to call, so title and body are only enforced here. The
            // button stays optional, and without it action stays NO_ACTION.
            if (TextUtils.isEmpty(title) || TextUtils.isEmpty(body)) {
                throw new IllegalArgumentException("Must supply a title text and a body text!");
            }
            return new FeedbackConfig(icon, title, body, action, Optional.fromNullable(buttonText));
        }
    }
}
