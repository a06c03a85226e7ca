/*
 * Shows a list of on/off toggles for transport modes and keeps them in step with
 * PreferencesViewModel. onCreateView builds one hidden toggle per mode except Unknown and indexes
 * it in modeViews. Once onContextAvailable runs, each of the seven observed mode preferences feeds
 * applyModeState, which reveals, checks and relabels the matching toggle. Taps flow the other way,
 * through the callback built in createModeToggle, which writes the new state to the view model and
 * announces it with a toast.
 */
package com.pellerex.kobold.ui.preferences;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelProviders;
import androidx.navigation.Navigation;

import app.analytics.ButtonClickEventBuilder;
import app.location2.BaseLocationFragment;
import app.preferences.modes.LineModePreference;
import app.preferences.modes.PreferencesViewModel;
import app.ui.menu.ModeCheckItemView;

import com.pellerex.kobold.R;
import com.pellerex.kobold.helpers.TapiHelper;

import java.util.LinkedHashMap;
import java.util.Map;

import pellerex.transportapi.domain.Mode;

public final class JourneyPreferencesFragment extends BaseLocationFragment {

    public static final String TAG = JourneyPreferencesFragment.class.getName();

    /**
     * Activity-scoped through ViewModelProviders, so other fragments of the same activity see the
     * same preference state; it is assigned in onFragmentReady and read both by the observers and
     * by the toggle callbacks.
     */
    public PreferencesViewModel viewModel;
    /**
     * Lets applyModeState find the toggle for an emitted mode. It is filled in onCreateView and
     * emptied in onDestroyView, so it only refers to views of the current hierarchy.
     */
    public Map<Mode, ModeCheckItemView> modeViews = new LinkedHashMap<>();

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        final View fragmentView = inflater.inflate(R.layout.fragment_journey_preferences, container, false);

        final Toolbar toolbar = fragmentView.findViewById(R.id.toolbar);
        setNavigationIconTinted(toolbar, R.drawable.ic_baseline_arrow_back_24px, R.color.onPrimaryColorPrimary);
        // Up navigation logs an analytics click, tagged with the preferences nav label, before
        // leaving the screen.
        toolbar.setNavigationOnClickListener(view -> {
            track(ButtonClickEventBuilder.create(view.getContext())
                .named("App Bar Up Navigation")
                .onResource(R.string.nav_label_preferences));

            Navigation.findNavController(fragmentView).navigateUp();
        });

        final LinearLayout modeList = fragmentView.findViewById(R.id.lineMode_preferencesContainerLayout);

        // Unknown is skipped because getModeTitleRes and getModeContentDescriptionRes have no case
        // for it and would throw. Each toggle starts checked and hidden; the observed preference
        // for its mode then sets its real visibility and state.
        for(Mode mode : Mode.values()) {
            if(mode != Mode.Unknown) {
                final ModeCheckItemView item = createModeToggle(requireActivity(), viewModel, mode, true);
                item.setVisibility(View.GONE);

                modeList.addView(item);
                modeViews.put(mode, item);
            }
        }

        return fragmentView;
    }

    @Override
    public void onFragmentReady(@NonNull FragmentActivity activity, @Nullable Bundle savedInstanceState) {
        viewModel = ViewModelProviders.of(activity).get(PreferencesViewModel.class);
    }

    @Override
    public void onContextAvailable(@NonNull Context context, @NonNull LifecycleOwner viewLifecycleOwner) {
        // Seven separate LiveData streams, one per mode, all land in one handler; each
        // LineModePreference carries its own mode, which is how applyModeState routes it.
        // Observing with the view lifecycle owner stops delivery once the view is destroyed.
        viewModel.getModeBusPreference().observe(viewLifecycleOwner, this::applyModeState);
        viewModel.getModeRailPreference().observe(viewLifecycleOwner, this::applyModeState);
        viewModel.getModeShareTaxiPreference().observe(viewLifecycleOwner, this::applyModeState);
        viewModel.getModeLightRailPreference().observe(viewLifecycleOwner, this::applyModeState);
        viewModel.getModeCoachPreference().observe(viewLifecycleOwner, this::applyModeState);
        viewModel.getModeFerryPreference().observe(viewLifecycleOwner, this::applyModeState);
        viewModel.getModeSubwayPreference().observe(viewLifecycleOwner, this::applyModeState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops references to the destroyed views; the next onCreateView rebuilds and refills the
        // map.
        modeViews.clear();
    }

    private void applyModeState(@NonNull final LineModePreference state) {
        final ModeCheckItemView view = modeViews.get(state.getMode());
        // The lookup is null for a mode without a toggle, such as Unknown, or for an update
        // arriving after onDestroyView cleared the map; that update is ignored.
        if(view == null) {
            return;
        }

        // A disabled mode is hidden rather than greyed out, while its checked flag is still
        // applied. The description follows the checked flag, e.g. Bus checked gives the
        // enabled-Bus string and Bus unchecked the disabled-Bus one.
        view.setVisibility(state.isEnabled() ? View.VISIBLE : View.GONE);
        view.setChecked(state.isChecked());
        view.setContentDescription(view.getContext().getString(getModeContentDescriptionRes(state.getMode(), state.isChecked())));
    }

    /**
     * Static, so it depends only on its arguments and not on fragment state. Throws for any mode
     * the two resource lookups below don't handle.
     */
    public static ModeCheckItemView createModeToggle(
            @NonNull final Activity context,
            @NonNull final PreferencesViewModel viewModel,
            @NonNull final Mode mode,
            final boolean isChecked
    ) {
        final ModeCheckItemView modeView = new ModeCheckItemView(context);
        // On a tap the new state goes to the view model first; the same enabled/disabled string
        // then becomes both the view's description and a short toast.
        modeView.bind(mode, TapiHelper.getModeIcon(context, mode), getModeTitleRes(mode), isChecked, (selectedMode, isNowChecked) -> {
            viewModel.setLineModeChecked(selectedMode, isNowChecked);

            modeView.setContentDescription(context.getString(getModeContentDescriptionRes(mode, isNowChecked)));
            Toast.makeText(context, context.getString(getModeContentDescriptionRes(mode, isNowChecked)), Toast.LENGTH_SHORT).show();
        });

        // Set from the initial isChecked. Later toggles and observed preferences update it.
        modeView.setContentDescription(context.getString(getModeContentDescriptionRes(mode, isChecked)));
        modeView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);

        // Rows fill the list width, wrap their height and are spaced by the app-wide standard
        // dimension below each one.
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        params.bottomMargin = context.getResources().getDimensionPixelSize(R.dimen.appWide_standard);
        modeView.setLayoutParams(params);

        return modeView;
    }

    /**
     * Maps each of the seven handled modes to its title string; any other value, Unknown included,
     * falls out of the switch to the throw.
     */
    public static int getModeTitleRes(@NonNull final Mode mode) {
        switch (mode) {
            case Bus:
                return R.string.journeyPreferencesView_lineModeTitle_modeBus;

            case Rail:
                return R.string.journeyPreferencesView_lineModeTitle_modeRail;

            case ShareTaxi:
                return R.string.journeyPreferencesView_lineModeTitle_modeShareTaxi;

            case LightRail:
                return R.string.journeyPreferencesView_lineModeTitle_modeLightRail;

            case Coach:
                return R.string.journeyPreferencesView_lineModeTitle_modeCoach;

            case Ferry:
                return R.string.journeyPreferencesView_lineModeTitle_modeFerry;

            case Subway:
                return R.string.journeyPreferencesView_lineModeTitle_modeSubway;
        }

        throw new RuntimeException("No language file entry for LineMode: " + mode.toString());
    }

    /**
     * Picks one of fourteen strings, an enabled and a disabled description per handled mode, e.g.
     * Ferry with isChecked false gives the disabled-Ferry string. Unhandled modes throw as in
     * getModeTitleRes, so both switches need the same cases.
     */
    public static int getModeContentDescriptionRes(
            @NonNull final Mode mode,
            final boolean isChecked
    ) {
        switch (mode) {
            case Bus:
                if(isChecked) {
                    return R.string.journeyPreferencesView_contentDescription_enabled_modeBus;
                }
                else {
                    return R.string.journeyPreferencesView_contentDescription_disabled_modeBus;
                }

            case Rail:
                if(isChecked) {
                    return R.string.journeyPreferencesView_contentDescription_enabled_modeRail;
                }
                else {
                    return R.string.journeyPreferencesView_contentDescription_disabled_modeRail;
                }

            case ShareTaxi:
                if (isChecked) {
                    return R.string.journeyPreferencesView_contentDescription_enabled_modeShareTaxi;
                }
                else {
                    return R.string.journeyPreferencesView_contentDescription_disabled_modeShareTaxi;
                }

            case LightRail:
                if(isChecked) {
                    return R.string.journeyPreferencesView_contentDescription_enabled_modeLightRail;
                }
                else {
                    return R.string.journeyPreferencesView_contentDescription_disabled_modeLightRail;
                }

            case Coach:
                if(isChecked) {
                    return R.string.journeyPreferencesView_contentDescription_enabled_modeCoach;
                }
                else {
                    return R.string.journeyPreferencesView_contentDescription_disabled_modeCoach;
                }

            case Ferry:
                if(isChecked) {
                    return R.string.journeyPreferencesView_contentDescription_enabled_modeFerry;
                }
                else {
                    return R.string.journeyPreferencesView_contentDescription_disabled_modeFerry;
                }

            case Subway:
                if(isChecked) {
                    return R.string.journeyPreferencesView_contentDescription_enabled_modeSubway;
                }
                else {
                    return R.string.journeyPreferencesView_contentDescription_disabled_modeSubway;
                }
        }

        throw new RuntimeException("No language file entry for LineMode: " + mode.toString());
    }
}
