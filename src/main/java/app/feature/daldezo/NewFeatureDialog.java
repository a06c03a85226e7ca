/*
 * Frameless dialog whose two pages share one layout. showFirstPage and showSecondPage switch which
 * text block is visible and rebind both buttons' labels and click handlers each time. Page one
 * offers only a next button. Page two adds a back button and a try-it button, which marks the
 * feature acknowledged in the activity-scoped MainViewModel, navigates the main navigation host to
 * the reports screen and dismisses the dialog. The view model comes from onFragmentReady and must
 * be set before try-it is pressed.
 */
package app.feature.daldezo;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProviders;
import androidx.lifecycle.LifecycleOwner;
import androidx.navigation.Navigation;

import app.reports.viewmodel.MainViewModel;
import app.journey.SharedDialogFragment;

import com.google.android.material.button.MaterialButton;
import com.pellerex.algoa.R;

import java.util.Objects;

/**
 * Two-page dialog introducing the commuter reports feature.
 */
public final class NewFeatureDialog extends SharedDialogFragment {

    public static final String TAG = NewFeatureDialog.class.getSimpleName();

    // views
    public ViewGroup textLayoutOne;
    public ViewGroup textLayoutTwo;
    public MaterialButton leftButton;
    public MaterialButton rightButton;

    public MainViewModel viewModel;

    public static void show(@NonNull FragmentManager activity) {
        // If a fragment with this tag is already in the manager, no second dialog is added.
        if (activity.findFragmentByTag(TAG) != null) {
            return;
        }
        final NewFeatureDialog dialog = new NewFeatureDialog();
        dialog.show(activity, TAG);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_FRAME drops the default dialog frame, so only the layout and the given theme
        // are drawn.
        setStyle(STYLE_NO_FRAME, R.style.KoboldTheme_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v =  inflater.inflate(R.layout.fragment_commuter_reports_new_feature_dialog, container, false);
        textLayoutOne = v.findViewById(R.id.daldeZo_newFeatureDialog_textLayoutOne);
        textLayoutTwo =v.findViewById(R.id.daldeZo_newFeatureDialog_textLayoutTwo);
        leftButton = v.findViewById(R.id.daldeZo_newFeatureDialog_leftButton);
        rightButton = v.findViewById(R.id.daldeZo_newFeatureDialog_rightButton);
        // Every newly created view starts on page one, including after recreation.
        showFirstPage();
        return v;
    }

    private void showFirstPage() {
        leftButton.setVisibility(View.GONE);
        rightButton.setText(R.string.daldeZoCreate_newFeature_nextButton);
        // setOnClickListener replaces the earlier handler, so switching pages back and forth
        // leaves exactly one handler per button.
        rightButton.setOnClickListener(v -> showSecondPage());
        textLayoutTwo.setVisibility(View.GONE);
        textLayoutOne.setVisibility(View.VISIBLE);
    }

    private void showSecondPage() {
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setText(R.string.daldeZoCreate_newFeature_backButton);
        leftButton.setOnClickListener(v -> showFirstPage());
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText(R.string.daldeZoCreate_newFeature_tryItButton);
        rightButton.setOnClickListener(v -> {
            viewModel.setNewMessagingFeatureAcknowledged(true);
            // The nav controller comes from the view of the activity's navigation host fragment
            // rather than from this dialog's own view; requireNonNull throws if that fragment or
            // its view is missing.
            Navigation.findNavController(Objects.requireNonNull(Objects.requireNonNull(requireActivity().getSupportFragmentManager()
                    .findFragmentById(R.id.mainActivity_navigationHostFragment)).getView())).navigate(R.id.action_global_nav_reportsFragment);
            // Dismissal comes after navigate, so the dialog closes once the reports screen has
            // been requested.
            dismiss();
        });
        textLayoutTwo.setVisibility(View.VISIBLE);
        textLayoutOne.setVisibility(View.GONE);
    }

    @Override
    public void onFragmentReady(@NonNull FragmentActivity activity, @Nullable Bundle savedInstanceState) {
        viewModel = ViewModelProviders.of(activity).get(MainViewModel.class);
    }

    /**
     * Nothing happens here; the view model is taken in onFragmentReady instead.
     */
    @Override
    public void onContextAvailable(@NonNull Context context, @NonNull LifecycleOwner owner) {

    }

}
