package feedback;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;

import app.journey.SharedFragment;

import com.google.android.material.button.MaterialButton;
import com.pellerex.algoa.R;

import java.util.Objects;

/**
 * Shows an icon, title, body and at most one button, taken from a FeedbackConfig passed in the
 * arguments.
 */
public final class ActionableFeedbackFragment extends SharedFragment {

    public static final String TAG = ActionableFeedbackFragment.class.getName();
    public static final String EXTRA_FEEDBACK_CONFIG = "extra_feedback_config";

    public ImageView iconView;
    public TextView titleView;
    public TextView bodyView;
    public MaterialButton actionButton;

    @Nullable
    public ActionListener actionListener = null;

    @Deprecated
    public LegacyActionListener legacyListener = null;

    /**
     * Gets a new instance of ActionableFeedbackFragment.
     *
     * @param config the FeedbackConfig
     * @return ActionableFeedbackFragment
     */
    public static ActionableFeedbackFragment newInstance(@NonNull final FeedbackConfig config) {
        final ActionableFeedbackFragment fragment = new ActionableFeedbackFragment();
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_FEEDBACK_CONFIG, config);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Binds a FeedbackConfig to the ActionableFeedbackFragment instance.
     *
     * @param config the FeedbackConfig
     */
    public void bind(@NonNull final FeedbackConfig config) {
        // The views are null until onCreateView runs, so calling bind earlier throws
        // NullPointerException.
        iconView.setImageResource(config.getIcon());

        titleView.setText(config.getTitle());

        bodyView.setText(config.getBody());

        // orNull() clears any previous label when the config has no button.
        actionButton.setText(config.getButtonText().orNull());
        // INVISIBLE rather than GONE keeps the button's space in the layout. Disabling it,
        // removing focus and hiding it from accessibility stop a hidden button from being
        // triggered.
        actionButton.setVisibility(config.hasButton() ? View.VISIBLE : View.INVISIBLE);
        actionButton.setEnabled(config.hasButton());
        actionButton.setFocusable(config.hasButton());
        actionButton.setImportantForAccessibility(config.hasButton() ? View.IMPORTANT_FOR_ACCESSIBILITY_YES
                : View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        actionButton.setOnClickListener(view -> {

            // When both listeners are set, both receive the same action code, legacy first.
            if (legacyListener != null) {
                legacyListener.onAction(config.getAction());
            }
            if (actionListener != null) {
                actionListener.onAction(config.getAction());
            }
        });
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(@NonNull final Context context) {
        super.onAttach(context);
        // A host that implements LegacyActionListener receives actions through it. Other hosts
        // rely on an ActionListener set with setActionListener.
        if (context instanceof LegacyActionListener) {
            legacyListener = (LegacyActionListener) context;
        }
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater,
                             @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        final View contentView = inflater.inflate(
                R.layout.fragment_actionable_feedback,
                container,
                false);

        iconView = contentView.findViewById(R.id.backgroundFeedback_actionable_image);
        titleView = contentView.findViewById(R.id.backgroundFeedback_actionable_titleText);
        bodyView = contentView.findViewById(R.id.backgroundFeedback_actionable_bodyText);
        actionButton = contentView.findViewById(R.id.backgroundFeedback_actionable_actionButton);

        // Arguments must come from newInstance. Missing arguments or a missing config throw
        // NullPointerException.
        FeedbackConfig config = Objects.requireNonNull(
                Objects.requireNonNull(getArguments())
                        .getParcelable(EXTRA_FEEDBACK_CONFIG)
        );
        bind(config);

        return contentView;
    }

    @Override
    public void onContextAvailable(@NonNull final Context context, @NonNull final LifecycleOwner component) {

    }

    @Override
    public void onFragmentReady(@NonNull final androidx.fragment.app.FragmentActivity fragment, @Nullable final Bundle savedInstanceState) {

    }

    /**
     * Sets the ActionListener for this ActionableFeedbackFragment.
     *
     * @param actionListener the ActionListener
     */
    public void setActionListener(@Nullable final ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * An ActionListener for handling action button actions.
     */
    public interface ActionListener {

        /**
         * Called when the ActionableFeedbackFragment's button is selected.
         *
         * @param action the button action
         */
        void onAction(int action);
    }

    /**
     * A listener for action button actions that the host Activity may implement.
     * Deprecated; set an ActionListener with the {@code setActionListener} method.
     */
    @Deprecated
    public interface LegacyActionListener {

        /**
         * Called when the ActionableFeedbackFragment's button is selected.
         *
         * @param action the button action
         */
        void onAction(int action);
    }
}
