/*
 * First page of the composing pager: the user picks a reaction symbol from a ReactionPickerView,
 * and the symbol is stored in the shared ComposingViewModel, where the other pages' headings read
 * it. The page restores an earlier choice when its view is rebuilt. validate refuses to move on
 * until a reaction is set, animating the picker and showing the error text, and an observer hides
 * that error as soon as a reaction arrives.
 */
package app.daldezo.composingflow;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;
import androidx.lifecycle.LifecycleOwner;

import app.kobold.BaseFragment;
import app.analytics.NavigateEventBuilder;
import app.map.KeyboardUtils;

import com.pellerex.algoa.R;
import com.pellerex.kobold.views.ReactionPickerView;

import java.util.Objects;

public final class ReactionPageFragment extends ComposingPagerAdapter.BasePageFragment {

    public TextView errorText;
    public ReactionPickerView reactionPicker;

    public ComposingViewModel viewModel;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_commuter_report_creation_page_reaction, container, false);

        reactionPicker = view.findViewById(R.id.commuterReportCreate_reactionPicker);
        // All three categories store the chosen symbol the same way; the category itself is not
        // kept.
        reactionPicker.setReactionClickedListener(new ReactionPickerView.ReactionListener() {
            @Override
            public void onSatisfiedSelected(@NonNull String unicodeSymbol) {

                viewModel.setReaction(unicodeSymbol);
            }

            @Override
            public void onNeutralSelected(@NonNull String unicodeSymbol) {
                viewModel.setReaction(unicodeSymbol);
            }

            @Override
            public void onUnsatisfiedSelected(@NonNull String unicodeSymbol) {
                viewModel.setReaction(unicodeSymbol);
            }
        });

        errorText = view.findViewById(R.id.commuterReportCreate_reactionPickerErrorText);
        // INVISIBLE, unlike GONE, keeps the text's space, so showing the error does not shift the
        // picker.
        errorText.setVisibility(View.INVISIBLE);

        final String reaction = viewModel.getReaction().getValue();
        // An empty or null value means nothing has been chosen yet.
        if (!TextUtils.isEmpty(reaction)) {
            reactionPicker.setChosenReaction(reaction);
        }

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
        track(NavigateEventBuilder.create(Objects.requireNonNull(getContext())).setDestination("ChooseReactionNestedScreen"));
        KeyboardUtils.hideSoftInput(Objects.requireNonNull(getActivity()), 0);
    }

    @Override
    public boolean validate() {

        // Reads the model rather than the picker, so a reaction restored from an earlier visit
        // counts as chosen.
        if (!TextUtils.isEmpty(viewModel.getReaction().getValue())) {

            errorText.setVisibility(View.INVISIBLE);
            return true;
        }

        // On failure the user is prompted twice, by the picker animation and by the visible error
        // text.
        reactionPicker.animateSelection();
        errorText.setVisibility(View.VISIBLE);
        return false;
    }

    @Override
    public void onFragmentReady(@NonNull androidx.fragment.app.FragmentActivity activity, @Nullable Bundle savedInstanceState) {

        viewModel = ViewModelProviders.of(BaseFragment.findChildFragment(Objects.requireNonNull(getActivity()), R.id.mainActivity_navigationHostFragment))
                .get(ComposingViewModel.class);
    }

    @Override
    public void onContextAvailable(@NonNull Context context, @NonNull LifecycleOwner lifecycleOwner) {

        // Hides the error once setReaction stores a value, including values coming from the picker
        // listeners above.
        viewModel.getReaction().observe(lifecycleOwner, reaction -> {

            if (!TextUtils.isEmpty(reaction)) {
                errorText.setVisibility(View.INVISIBLE);
            }
        });
    }
}
