/*
 * Shows a one-line banner message with an action button. The message is stored in the arguments
 * bundle, so newInstance and setMessage both write it there and onCreateView reads it back after
 * any recreation. Button taps go to an optional ActionListener.
 */
package app.obrerio;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.material.button.MaterialButton;
import com.pellerex.algoa.R;

import java.util.Objects;

public final class NotificationBannerFragment extends Fragment {
    public static final String TAG =
            NotificationBannerFragment.class.getName();
    public static final String EXTRA_MESSAGE = "extra_message";

    public TextView bannerTextView;
    public MaterialButton actionButton;

    public ActionListener listener;

    public interface ActionListener {
        void onActionClicked();
    }

    /**
     * The framework recreates fragments through this no-argument constructor; callers use
     * newInstance so that the arguments bundle exists.
     */
    public NotificationBannerFragment() {
    }

    public static NotificationBannerFragment newInstance(@NonNull final String message) {
        // Rejects a null or empty message, since TextUtils.isEmpty is true for both.
        Preconditions.checkArgument(!TextUtils.isEmpty(message));

        final Bundle bundle = new Bundle();
        bundle.putString(EXTRA_MESSAGE, message);

        final NotificationBannerFragment fragment = new NotificationBannerFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Passing null removes the listener; button taps are then ignored.
     */
    public void setListener(@Nullable final ActionListener listener) {
        this.listener = listener;
    }

    public void setMessage(@NonNull final String message) {
        Preconditions.checkArgument(!TextUtils.isEmpty(message));

        // Also written to the arguments, so a recreated view shows the latest message and not the
        // one from newInstance.
        Objects.requireNonNull(getArguments()).putString(EXTRA_MESSAGE, message);
        // bannerTextView is assigned only in onCreateView, so this method must be called after the
        // view exists.
        bannerTextView.setText(message);
    }

    @Override
    public View onCreateView(
            final LayoutInflater inflater,
            final ViewGroup container,
            final Bundle savedInstanceState) {
        final View view = inflater.inflate(
                R.layout.fragment_live_directions_notification_banner,
                container,
                false);

        bannerTextView = view.findViewById(R.id.obreRio_notification_bannerText);
        actionButton = view.findViewById(R.id.obreRio_notification_actionButton);
        actionButton.setOnClickListener(v -> {
            if (null != listener) {
                listener.onActionClicked();
            }
        });

        // Requires arguments, which only newInstance sets.
        final String message = Objects.requireNonNull(getArguments()).getString(EXTRA_MESSAGE);
        bannerTextView.setText(message);

        return view;
    }
}
