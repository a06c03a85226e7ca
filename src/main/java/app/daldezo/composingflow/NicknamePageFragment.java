/*
 * Third page of the composing pager: it collects an optional nickname and the agreement to the
 * messaging terms, both kept in the shared ComposingViewModel, which also saves them to app
 * preferences. onCreateView restores the stored values and attaches listeners that update the
 * model while the user types. validate, called by the adapter, first blocks on an over-long
 * nickname and then on a missing agreement, scrolling to whichever fails. A button opens the terms
 * screen through the navigation controller.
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
import android.widget.CheckBox;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;
import androidx.lifecycle.LifecycleOwner;

import app.kobold.BaseFragment;
import app.analytics.NavigateEventBuilder;
import app.map.KeyboardUtils;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.common.base.Optional;
import com.pellerex.algoa.R;
import com.pellerex.kobold.views.ReactionPickerView;

import java.util.Objects;

public final class NicknamePageFragment extends ComposingPagerAdapter.BasePageFragment {

    /**
     * Used for the counter, the live check and validate; a nickname longer than this shows an
     * error and is never written to the model.
     */
    public static final int MAX_NICKNAME_LENGTH = 20;

    public ScrollView scrollView;
    public TextView reactionView;
    public TextInputEditText nicknameInput;
    public TextInputLayout nicknameLayout;
    public CheckBox agreeCheckBox;
    public MaterialButton termsButton;
    public TextView agreeErrorText;

    /**
     * Must be assigned by onFragmentReady before onCreateView reads it.
     */
    public ComposingViewModel viewModel;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_commuter_report_creation_page_nickname, container, false);

        scrollView = view.findViewById(R.id.commuterReportCreation_chooseNickname_scrollView);

        reactionView = view.findViewById(R.id.commuterReportCreation_chooseNickname_reactionView);
        ReactionPickerView.applyTextSize(reactionView, getResources());

        nicknameLayout = view.findViewById(R.id.commuterReportCreation_nicknameInputLayout);
        nicknameInput = view.findViewById(R.id.commuterReportCreation_nicknameInputEditText);
        if (viewModel.getNickname().getValue() != null && viewModel.getNickname().getValue().isPresent()) {
            nicknameInput.setText(viewModel.getNickname().getValue().get());
            // Places the cursor after the restored text, or at 0 if getText returns null.
            nicknameInput.setSelection(nicknameInput.getText() != null ? nicknameInput.getText().length() : 0);
        }
        nicknameLayout.setCounterMaxLength(MAX_NICKNAME_LENGTH);

        nicknameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Over-long text sets no model value, so the model keeps the last accepted
                // nickname: typing a 21st character leaves the earlier 20-character value stored.
                if (s.toString().length() > MAX_NICKNAME_LENGTH) {
                    nicknameLayout.setError(getString(R.string.daldeZoCreate_validation_chooseNickname_tooLong));
                    nicknameLayout.setErrorEnabled(true);

                } else if (TextUtils.isEmpty(s.toString().trim())) {
                    // Blank input is valid and clears the nickname without showing an error.
                    nicknameLayout.setErrorEnabled(false);
                    viewModel.setNickname(Optional.absent());

                } else {
                    nicknameLayout.setErrorEnabled(false);
                    // Trimming stores "  Sam " as "Sam", but the length check above counts the
                    // untrimmed text, so spaces count toward the 20.
                    viewModel.setNickname(Optional.of(s.toString().trim()));
                }
            }
        });

        agreeCheckBox = view.findViewById(R.id.commuterReportCreation_agreeToTerms);
        // Null means no agreement was stored, so the checkbox keeps its layout default.
        if (viewModel.getTermsAgreed().getValue() != null) {
            agreeCheckBox.setChecked(viewModel.getTermsAgreed().getValue());
        }

        agreeErrorText = view.findViewById(R.id.commuterReportCreation_agreeToTermsErrorText);
        // Stays hidden until validate finds no agreement.
        agreeErrorText.setVisibility(View.GONE);

        agreeCheckBox.setOnCheckedChangeListener((v, isChecked) -> {

            // Unchecking does not bring the error back; only validate shows it.
            if (isChecked) {
                agreeErrorText.setVisibility(View.GONE);
            }

            // Each change is also persisted through setTermsAgreed.
            viewModel.setTermsAgreed(isChecked);
        });

        termsButton = view.findViewById(R.id.commuterReportCreation_readTermsOfService);
        // Opens the legal screen through a navigation action; the values entered so far stay in
        // the shared model.
        termsButton.setOnClickListener(v ->
            androidx.navigation.Navigation.findNavController(Objects.requireNonNull(getView())).navigate(R.id.action_nav_reportCreationFragment_to_reportCreationLegal));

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
        track(NavigateEventBuilder.create(Objects.requireNonNull(getContext())).setDestination("ChooseNicknameNestedScreen"));
        KeyboardUtils.hideSoftInput(Objects.requireNonNull(getActivity()), 0);
    }

    @Override
    public boolean validate() {

        final CharSequence nickname = nicknameInput.getText();

        // Null or empty text passes, since the nickname is optional.
        if (nickname != null && !TextUtils.isEmpty(nickname) && nickname.toString().length() > MAX_NICKNAME_LENGTH) {
            nicknameLayout.setError(getString(R.string.daldeZoCreate_validation_chooseNickname_tooLong));
            nicknameLayout.setErrorEnabled(true);

            scrollToView(scrollView, nicknameLayout);
            return false;

        } else {
            nicknameLayout.setErrorEnabled(false);
        }

        // Null counts as not agreed. This check runs only after the nickname passes, so each call
        // scrolls to at most one error.
        if (viewModel.getTermsAgreed().getValue() == null || !viewModel.getTermsAgreed().getValue()) {
            agreeErrorText.setVisibility(View.VISIBLE);

            scrollToView(scrollView, agreeCheckBox);
            return false;

        } else {
            agreeErrorText.setVisibility(View.GONE);
        }

        return true;
    }

    @Override
    public void onFragmentReady(@NonNull androidx.fragment.app.FragmentActivity activity, @Nullable Bundle savedInstanceState) {

        viewModel = ViewModelProviders.of(BaseFragment.findChildFragment(Objects.requireNonNull(getActivity()), R.id.mainActivity_navigationHostFragment))
                .get(ComposingViewModel.class);
    }

    @Override
    public void onContextAvailable(@NonNull Context context, @NonNull LifecycleOwner lifecycleOwner) {

        // Keeps the reaction heading in step with the first page, ignoring empty values.
        viewModel.getReaction().observe(lifecycleOwner, reaction -> {

            if (!TextUtils.isEmpty(reaction)) {
                reactionView.setText(reaction);
            }
        });
    }

    public static void scrollToView(@NonNull final ScrollView scrollView,
            @NonNull final View child) {

        new Handler().post(() -> {
            // Centres the child vertically using the same arithmetic as
            // ComposePageFragment.scrollToView.
            int subjectVerticalCentre = child.getTop() + child.getBottom();
            scrollView.smoothScrollTo(0, (subjectVerticalCentre - scrollView.getHeight()) / 2);
        });
    }
}
