/*
 * Second page of the composing pager: the user types the report message and sets transience, and
 * both are written into the ComposingViewModel that all pages share. The page also shows the
 * reaction picked on the first page. onFragmentReady fetches the model, onCreateView restores
 * earlier values from it and wires the listeners, and onContextAvailable observes the reaction.
 * The adapter calls validate before leaving the page; validate re-checks the raw text and scrolls
 * the error into view.
 */
package app.daldezo.composingflow;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;
import androidx.lifecycle.LifecycleOwner;

import app.kobold.BaseFragment;
import app.analytics.NavigateEventBuilder;
import app.map.KeyboardUtils;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.common.base.Optional;
import com.pellerex.algoa.R;
import com.pellerex.kobold.views.ReactionPickerView;

import java.util.Objects;

public final class ComposePageFragment extends ComposingPagerAdapter.BasePageFragment {

    public ScrollView scrollView;
    public TextView reactionView;
    public TextInputLayout messageLayout;
    public TextInputEditText messageInput;
    public SwitchMaterial transienceSwitch;

    /**
     * Assigned in onFragmentReady and read in onCreateView, so onFragmentReady must run first or
     * onCreateView fails on a null model.
     */
    public ComposingViewModel viewModel;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_commuter_report_creation_page_compose, container, false);

        scrollView = view.findViewById(R.id.commuterReportCreate_composeMessage_scrollView);

        reactionView = view.findViewById(R.id.commuterReportCreate_composeMessage_reactionView);
        ReactionPickerView.applyTextSize(reactionView, getResources());

        messageLayout = view.findViewById(R.id.commuterReportCreate_messageInputLayout);
        messageLayout.setCounterEnabled(true);
        // The counter only displays the 256 limit and does not stop typing, so longer text still
        // reaches the watcher and validate, which enforce the same number.
        messageLayout.setCounterMaxLength(256);
        messageInput = view.findViewById(R.id.commuterReportCreate_messageInputEditText);

        // Restores text from an earlier visit when the pager rebuilds this view; null means the
        // message was never set.
        final Optional<String> previousMessage = viewModel.getMessage().getValue();
        if (previousMessage != null && previousMessage.isPresent()) {
            // setText runs before the watcher is attached, so restoring does not write the value
            // back or raise an error.
            messageInput.setText(previousMessage.get());
        }

        messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Counts the untrimmed text, so 250 letters plus 10 trailing spaces (260) is
                // rejected even though the trimmed text would fit.
                if (editable.toString().length() > 256) {
                    // See validation. We've exceeded the maximum length, so clear out
                    // the model's message and make the user fix it.
                    viewModel.setMessage(Optional.absent());
                    messageLayout.setError(getString(R.string.daldeZoCreate_validation_composeMessage_tooLong));
                    messageLayout.setErrorEnabled(true);

                } else if (TextUtils.isEmpty(editable.toString().trim())) {
                    // See validation. A blank message clears the model's message
                    // and shows the required error.
                    viewModel.setMessage(Optional.absent());
                    messageLayout.setError(getString(R.string.daldeZoCreate_validation_composeMessage_required));
                    messageLayout.setErrorEnabled(true);

                } else {
                    // Only trimmed, non-empty text of at most 256 characters reaches the model,
                    // which satisfies setMessage's non-empty check.
                    viewModel.setMessage(Optional.of(editable.toString().trim()));
                    messageLayout.setErrorEnabled(false);
                }
            }
        });

        transienceSwitch = view.findViewById(R.id.commuterReportCreate_transienceGroup_switch);

        Boolean transience = viewModel.getTransience().getValue();

        if (transience == null) {
            // Nothing set yet: default the switch to on and store that in the model
            transience = Boolean.TRUE;
            viewModel.setTransience(transience);
        }
        // Reflects either the stored value or the default just saved, so the switch and the model
        // start out equal.
        transienceSwitch.setChecked(transience);
        transienceSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {

            viewModel.setTransience(isChecked);
        });

        return view;
    }

    @Override
    public int getSoftInputMode() {
        return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
    }

    @Override
    public boolean isNavigable() {
        return true;
    }

    @Override
    public void onPageSelected() {
        // Logs a navigation event for this page and hides the keyboard each time the pager lands
        // here.
        track(NavigateEventBuilder.create(Objects.requireNonNull(getContext())).setDestination("ComposeReportNestedScreen"));
        KeyboardUtils.hideSoftInput(Objects.requireNonNull(getActivity()), 0);
    }

    @Override
    public boolean validate() {

        final CharSequence message = messageInput.getText();
        // Null text counts as missing, as does text that is blank after trimming.
        final boolean hasMessage = message != null && !TextUtils.isEmpty(message.toString().trim());

        if (!hasMessage) {

            messageLayout.setError(getString(R.string.daldeZoCreate_validation_composeMessage_required));
            messageLayout.setErrorEnabled(true);

            scrollToView(scrollView, messageLayout);
            return false;

        } else if (message.toString().length() > 256) {

            // The length check uses the untrimmed text, matching the live check in
            // afterTextChanged.
            messageLayout.setError(getString(R.string.daldeZoCreate_validation_composeMessage_tooLong));
            messageLayout.setErrorEnabled(true);

            scrollToView(scrollView, messageLayout);
            return false;
        }

        return true;
    }

    @Override
    public void onFragmentReady(@NonNull androidx.fragment.app.FragmentActivity activity, @Nullable Bundle savedInstanceState) {

        // Scoping the model to the navigation host fragment gives every page and the saving dialog
        // the same ComposingViewModel instance, so values set here are seen on the other pages.
        viewModel = ViewModelProviders.of(BaseFragment.findChildFragment(Objects.requireNonNull(getActivity()), R.id.mainActivity_navigationHostFragment))
                .get(ComposingViewModel.class);
    }

    @Override
    public void onContextAvailable(@NonNull Context context, @NonNull LifecycleOwner lifecycleOwner) {

        // Updates the reaction heading whenever the first page changes it; empty values are
        // ignored, so the previous text stays.
        viewModel.getReaction().observe(lifecycleOwner, reaction -> {

            if (!TextUtils.isEmpty(reaction)) {
                reactionView.setText(reaction);
            }
        });
    }

    public static void scrollToView(@NonNull final ScrollView scrollView,
            @NonNull final View child) {

        // Posted to the looper rather than run at once, so the error just set can be laid out
        // before positions are read.
        new Handler().post(() -> {
            // The sum of top and bottom is twice the child's centre, so halving (sum - height)
            // centres it. With top 400, bottom 600 and height 800, (1000 - 800) / 2 = 100, which
            // puts the centre at 500 - 100 = 400, mid-screen.
            int subjectVerticalCentre = child.getTop() + child.getBottom();
            scrollView.smoothScrollTo(0, (subjectVerticalCentre - scrollView.getHeight()) / 2);
        });
    }
}
