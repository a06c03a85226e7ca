/*
 * Shows a loading screen with an optional title. newInstance stores the title text in the fragment
 * arguments, as null when the Optional is absent, and onCreateView reads it back after inflating
 * the layout. An empty or missing title hides the title view and takes it out of touch focus and
 * accessibility, while a non-empty title is shown, made focusable and exposed to accessibility.
 * The two callbacks from the shared base class do nothing here.
 */
package feedback;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;

import app.journey.SharedFragment;

import com.google.common.base.Optional;
import com.pellerex.algoa.R;

import java.util.Objects;

public final class LoadingFeedbackFragment extends SharedFragment {

    public static final String TAG = LoadingFeedbackFragment.class.getSimpleName();
    public static final String EXTRA_TITLE_TEXT =
            "extra_title_text";

    /**
     * Returns a new instance of LoadingFeedbackFragment.
     *
     * @return LoadingFeedbackFragment
     */
    public static LoadingFeedbackFragment newInstance(@NonNull final Optional<String> titleText) {
        final LoadingFeedbackFragment fragment = new LoadingFeedbackFragment();
        Bundle args = new Bundle();
        // Keeping the text in the arguments rather than in a field lets it come back when the
        // framework recreates the fragment; Optional.orNull turns an absent title into null.
        args.putString(EXTRA_TITLE_TEXT, titleText.orNull());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater,
                             @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        final View contentView = inflater.inflate(
                R.layout.fragment_loading_feedback,
                container,
                false);

        // Throws if the fragment was created without arguments, so instances must come from
        // newInstance; a null title takes the same path as an empty one below.
        final String titleText = Objects.requireNonNull(getArguments()).getString(EXTRA_TITLE_TEXT);
        final TextView titleView = contentView.findViewById(R.id.backgroundFeedback_loading_titleText);
        if (TextUtils.isEmpty(titleText)) {
            // INVISIBLE rather than GONE keeps the title's space in the layout, so the rest of the
            // content does not shift between the two cases.
            titleView.setVisibility(View.INVISIBLE);
            titleView.setFocusableInTouchMode(false);
            titleView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        } else {
            titleView.setText(titleText);
            titleView.setVisibility(View.VISIBLE);
            titleView.setFocusableInTouchMode(true);
            titleView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        }

        return contentView;
    }

    @Override
    public void onContextAvailable(@NonNull final Context context, @NonNull final LifecycleOwner component) {

    }

    @Override
    public void onFragmentReady(@NonNull final androidx.fragment.app.FragmentActivity fragment, @Nullable final Bundle savedInstanceState) {

    }
}
