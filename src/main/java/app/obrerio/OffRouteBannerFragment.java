/*
 * Shows a non-empty message in a banner with two buttons and forwards their clicks to an optional
 * listener. newInstance stores the message in the argument Bundle, and onCreateView reads it back
 * and wires up the buttons. setMessage writes to both the arguments and the visible text, so a
 * recreated fragment shows the latest message. setMessage uses messageText, so it must only be
 * called after onCreateView has run.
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

public final class OffRouteBannerFragment extends Fragment {
	public static final String TAG = OffRouteBannerFragment.class.getName();

	public static final String EXTRA_MESSAGE = "extra_message";

	/**
	 * Callbacks for the two banner buttons: onAction fires for the action button and onDismiss for
	 * the dismiss button.
	 */
	public interface OffRouteListener {
		void onAction();

		void onDismiss();
	}

	// Views
	public TextView messageText;
	public MaterialButton actionButton;
	public MaterialButton dismissButton;

	/**
	 * The click handlers read this field at click time, so a listener set or replaced after the
	 * view exists still receives clicks.
	 */
	@Nullable
	public OffRouteListener listener;

	public static OffRouteBannerFragment newInstance(@NonNull final String message) {
		// TextUtils.isEmpty is true for both null and "", so either one throws
		// IllegalArgumentException here rather than producing an empty banner.
		Preconditions.checkArgument(!TextUtils.isEmpty(message));

		final Bundle arguments = new Bundle();
		arguments.putString(EXTRA_MESSAGE, message);

		final OffRouteBannerFragment newFragment = new OffRouteBannerFragment();
		newFragment.setArguments(arguments);

		return newFragment;
	}

	public void setListener(@Nullable final OffRouteListener listener) {
		this.listener = listener;
	}

	/**
	 * getArguments() is non-null only when the fragment came from newInstance; otherwise
	 * requireNonNull throws NullPointerException before the text changes.
	 */
	public void setMessage(@NonNull final String message) {
		Preconditions.checkArgument(!TextUtils.isEmpty(message));

		// Update our data
		Objects.requireNonNull(getArguments()).putString(EXTRA_MESSAGE, message);

		// Show the change.
		messageText.setText(message);
	}

	@Override
	public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
		// Create our View
		final View result = inflater.inflate(R.layout.fragment_off_route_banner, container, false);

		// Grab the View references we care about.
		messageText = result.findViewById(R.id.obreRio_offRoute_bannerText);
		dismissButton = result.findViewById(R.id.obreRio_offRoute_dismissButton);
		actionButton = result.findViewById(R.id.obreRio_offRoute_actionButton);

		// Listeners
		actionButton.setOnClickListener(v -> {
			// A click with no listener set is ignored.
			if (listener != null) {
				listener.onAction();
			}
		});
		dismissButton.setOnClickListener(v -> {
			if (listener != null) {
				listener.onDismiss();
			}
		});

		// Get our Message passed to us.
		final String message = Objects.requireNonNull(getArguments()).getString(EXTRA_MESSAGE);
		// Reading the text from the arguments rather than a field means a message changed by
		// setMessage survives recreation of the view.
		messageText.setText(message);

		return result;
	}
}
