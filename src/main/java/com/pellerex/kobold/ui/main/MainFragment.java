/*
 * Builds the home screen's option list from MainViewModel's contents and sends taps to the
 * journey, location selection, saved-place, timetable, report, share and about screens. Data flows
 * one way: the report-list and commuter-report view models forward home/work and the unread count
 * into mainViewModel, whose contents observer clears and rebuilds the options container on each
 * emission. Home and work taps start a journey from the last known coordinate, marked as a
 * current-location stop, when one exists; otherwise they open location selection with only the end
 * filled, and they open the saved-place editor when the place is unset. The view models come from
 * onFragmentReady and are used by onContextAvailable and every listener, so that callback has to
 * run first.
 */
package com.pellerex.kobold.ui.main;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.navigation.Navigation;

import app.location.Coordinate;
import app.location.Segment;
import app.location.Stop2;
import app.location2.BaseLocationFragment;
import app.location2.CurrentLocationViewModel;
import app.analytics.ButtonClickEventBuilder;
import app.feature.daldezo.NewFeatureDialog;
import app.modeconfig.ModeConfigViewModel;
import app.reports.viewmodel.MainViewModel;
import app.reports.viewmodel.ReportListViewModel;
import app.reports.viewmodel.CommuterReportViewModel;
import app.ui.menu.DropdownMenu;
import app.ui.menu.ToFromSelectionBuilder;

import com.google.android.material.button.MaterialButton;
import com.google.common.base.Optional;
import com.pellerex.kobold.R;
import com.pellerex.kobold.ui.about.AboutFragment;
import com.pellerex.kobold.ui.itineraryList.JourneyFragment;
import com.pellerex.kobold.ui.setSavedPlaces.SetHomeAndWorkFragment;
import com.pellerex.kobold.ui.specifyLocation.ToFromSelectionFragment;

import java.util.Objects;

public final class MainFragment extends BaseLocationFragment {
    public static final String TAG = MainFragment.class.getName();

    /**
     * Source of the last known coordinate, read with getValue() at tap time rather than observed.
     */
    public CurrentLocationViewModel locationViewModel;
    public ModeConfigViewModel connectivityViewModel;
    public CommuterReportViewModel commuterReportViewModel;
    public ReportListViewModel homeWorkViewModel;
    public MainViewModel mainViewModel;

    public MaterialButton getMeToButton;
    public LinearLayout optionsContainer;
    public LinearLayout settingsButton;
    /**
     * These three listeners are reassigned on every contents emission, so each captures the home
     * and work stops of the latest contents.
     */
    public View.OnClickListener homeClickListener;
    public View.OnClickListener workClickListener;
    public View.OnClickListener timetablesClickListener;

    @Override
    public void onFragmentReady(@NonNull androidx.fragment.app.FragmentActivity view, @Nullable Bundle savedInstanceState) {
        // Each view model is scoped to the hosting activity, so its state is shared with other
        // fragments of the same activity.
        this.locationViewModel = androidx.lifecycle.ViewModelProviders.of(view).get(CurrentLocationViewModel.class);
        this.homeWorkViewModel = androidx.lifecycle.ViewModelProviders.of(view).get(ReportListViewModel.class);
        this.mainViewModel = androidx.lifecycle.ViewModelProviders.of(view).get(MainViewModel.class);
        this.commuterReportViewModel = androidx.lifecycle.ViewModelProviders.of(view).get(CommuterReportViewModel.class);
        this.connectivityViewModel = androidx.lifecycle.ViewModelProviders.of(view).get(ModeConfigViewModel.class);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_main, container, false);

        LinearLayout infoButton = fragmentView.findViewById(R.id.main_appBar_infoButton);
        this.settingsButton = fragmentView.findViewById(R.id.main_appBar_settingsButton);
        this.getMeToButton = fragmentView.findViewById(R.id.main_getMeTo);
        this.optionsContainer = fragmentView.findViewById(R.id.main_options_container);

        infoButton.setOnClickListener(v -> {
            track(ButtonClickEventBuilder.create(v.getContext()).named("Info").onResource(R.string.nav_label_main));
            // The about screen is opened with no arguments.
            Navigation.findNavController(fragmentView).navigate(R.id.nav_toAboutFragment, null);
        });

        return fragmentView;
    }

    @Override
    public void onContextAvailable(@NonNull Context context, @NonNull LifecycleOwner owner) {
        // Build the main screen options from its contents
        this.mainViewModel.getMainScreenContents().observe(owner, contents -> {
            // Clearing first makes each emission replace the whole option list; absent contents
            // leave the container empty.
            this.optionsContainer.removeAllViews();

            if (!contents.isPresent()) {
                return;
            }

            // Show the given items available
            //----------------------------------------------------------------------------------------//
            //      Home and Work
            //----------------------------------------------------------------------------------------//
            Stop2 home = contents.get().getHomeLocation().orNull();
            // The listener captures the home stop of this emission; an unset home sends the user
            // to the editor, a set one starts a journey.
            this.homeClickListener = v -> {
                // On using home, check if location exists
                View view = Objects.requireNonNull(getView());
                if (home == null) {
                    // The user has not set Home up. Let them do so
                    track(ButtonClickEventBuilder.create(v.getContext()).named("Set Home").onResource(R.string.nav_label_main));

                    SetHomeAndWorkFragment.SaveTarget saveTarget = SetHomeAndWorkFragment.SaveTarget.createDefaultHome(context);
                    Navigation.findNavController(view).navigate(R.id.nav_setHomeAndWorkFragment, saveTarget.toBundle());
                    return;
                }

                // The user has set home, check if we have a location. If so, ask for a route, otherwise try navigate to location
                Optional<Coordinate> fromLocation = this.locationViewModel.getLatestLatLong().getValue();
                // LiveData.getValue() is null before any value is posted, so both null and an
                // absent Optional count as an unknown start location.
                if (fromLocation == null || !fromLocation.isPresent()) {
                    track(ButtonClickEventBuilder.create(v.getContext()).named("Home").onResource(R.string.nav_label_main).withExtra("Start Location Unknown"));

                    // USER location is unknown and hence so must the origin and destination be specified
                    Bundle arguments = ToFromSelectionFragment.createFromBundle(Segment.ofEnd(home));
                    // Only the end is filled, so the selection screen still needs an origin from
                    // the user.
                    Navigation.findNavController(view).navigate(R.id.nav_toFromSelectionFragment, arguments);
                } else {
                    track(ButtonClickEventBuilder.create(v.getContext()).named("Home").onResource(R.string.nav_label_main).withExtra("Start Location Known"));

                    // We do know the user's location. So go to home from there
                    Coordinate start = fromLocation.get();
                    // Type 4 marks the user's current location
                    Segment startEnd = Segment.of(new Stop2(start, Stop2.TYPE_CURRENT_LOCATION), home);
                    // The journey screen gets a full segment with both ends set, so it can request
                    // itineraries without further selection.
                    Bundle bundle = JourneyFragment.createArguments(startEnd);
                    Navigation.findNavController(view).navigate(R.id.nav_journeyFragment, bundle);
                }
            };

            Stop2 work = contents.get().getWorkLocation().orNull();
            // Mirrors the home listener for the work stop captured from this emission.
            this.workClickListener = v -> {
                // On using workplace, check if location exists.
                View view = Objects.requireNonNull(getView());
                if (work == null) {
                    // The user has not set Work up. Let them do so
                    track(ButtonClickEventBuilder.create(v.getContext()).named("Set Work").onResource(R.string.nav_label_main));
                    SetHomeAndWorkFragment.SaveTarget saveTarget = SetHomeAndWorkFragment.SaveTarget.createDefaultWork(context);
                    Navigation.findNavController(view).navigate(R.id.nav_setHomeAndWorkFragment, saveTarget.toBundle());
                    return;
                }

                // The user has set work, check if we have a location. If so, ask for a route, otherwise try navigate to location.
                Optional<Coordinate> fromLocation = this.locationViewModel.getLatestLatLong().getValue();
                if (fromLocation == null || !fromLocation.isPresent()) {
                    track(ButtonClickEventBuilder.create(v.getContext()).named("Work").onResource(R.string.nav_label_main).withExtra("Start Location Unknown"));
                    // When USER location is unknown and the origin and destination must be specified
                    Bundle arguments = ToFromSelectionFragment.createFromBundle(Segment.ofEnd(work));
                    Navigation.findNavController(view).navigate(R.id.nav_toFromSelectionFragment, arguments);
                } else {
                    track(ButtonClickEventBuilder.create(v.getContext()).named("Work").onResource(R.string.nav_label_main).withExtra("Start Location Known"));
                    // We do know the user's location. So go to work from there

                    Coordinate start = fromLocation.get();
                    Segment startEnd = Segment.of(new Stop2(start, Stop2.TYPE_CURRENT_LOCATION), work);
                    Bundle bundle = JourneyFragment.createArguments(startEnd);
                    Navigation.findNavController(view).navigate(R.id.nav_journeyFragment, bundle);
                }
            };

            this.timetablesClickListener = v -> {
                track(ButtonClickEventBuilder
                        .create(v.getContext())
                        .named("View Timetables")
                        .onResource(R.string.nav_label_main));

                // Reads getView() when tapped, and requireNonNull throws if the fragment has no
                // view by then.
                Navigation.findNavController(Objects.requireNonNull(getView())).navigate(R.id.action_mainAppEntryPoint_to_stopsAndStationsNearbyFragment);
            };

            // If the view is gone the listeners are still stored, but no options are added,
            // leaving the container empty after the earlier removeAllViews.
            View currentView = getView();
            if (currentView == null) {
                // This should never be null
                return;
            }

            ToFromSelectionBuilder builder = new ToFromSelectionBuilder(currentView);
            // Home and work entries appear only with journey planning enabled; a set place gets an
            // entry with a change option, an unset one gets the plain entry, and both use the same
            // listener, which opens the editor when the place is null.
            if (contents.get().getJourneyPlanningEnabled()) {
                // The journey-planning and home/work is enabled. Add it.
                // Home and then work.
                if (home != null) {
                    // The user has set home. Show the home button with additional home options listing
                    builder.addHomeItem(
                            home
                            , this.homeClickListener
                            , true
                            , ToFromSelectionBuilder.optionsOf(new ChangeHomeMenuItem())
                    );
                } else {
                    // The user has not set home. Show the set home button.
                    builder.addHomeItem(homeClickListener, true);
                }

                // Show work
                if (work != null) {
                    // The user has set work. Show the work button with additional work options listing
                    builder.addWorkItem(
                            work
                            , this.workClickListener
                            , true
                            , ToFromSelectionBuilder.optionsOf(new ChangeWorkMenuItem())
                    );
                } else {
                    // The user has not set work. Show the set work button.
                    builder.addWorkItem(workClickListener, true);
                }
            }

            // Report entry appears only when enabled; an absent unread count is shown as 0.
            if (contents.get().getDaldeZoEnabled()) {
                builder
                        .addReportCountItem(
                                contents.get().getNumUnreadDaldeZo().or(0)
                                , v -> {
                                    track(ButtonClickEventBuilder.create(v.getContext()).named("View Reports").onResource(R.string.nav_label_main));

                                    Navigation.findNavController(Objects.requireNonNull(getView())).navigate(R.id.action_global_nav_reportsFragment);
                                }
                        );
            }

            // Timetables entry appears only when enabled, while the share entry below is always
            // added.
            if (contents.get().getTimetablesEnabled()) {
                builder.addTimetablesItem(this.timetablesClickListener);
            }

            // Add the button for sharing
            builder.addShareItem(
                    v -> {
                        track(ButtonClickEventBuilder
                                .create(v.getContext())
                                .named("Share The App")
                                .onResource(R.string.nav_label_main));

                        // requireActivity() throws if the fragment is detached when the share
                        // entry is tapped.
                        AboutFragment.shareApp(requireActivity());
                    }
            );

            // Add the options built to the layout
            MainFragment.this.optionsContainer.addView(
                    builder
                            .getListLayout()
            );
        });

        // Home and work come from the cached reports collection, and the unread count comes from
        // commuterReportViewModel. Both are forwarded to mainViewModel.
        this.homeWorkViewModel.getHomeAndWork().observe(owner, homeAndWork -> this.mainViewModel.setHomeAndWorkLocations(homeAndWork));
        // Each new unread count replaces the value held by mainViewModel, which can then emit
        // fresh contents for the observer above.
        this.commuterReportViewModel.getReportCount().observe(owner, numUnread -> this.mainViewModel.setNumUnreadDaldeZo(numUnread));

        // Show the commuter reports onboarding when asked to
        this.mainViewModel
                .getLaunchDaldeZoOnboarding()
                .observe(owner, launch -> {
                    if (launch) {
                        // The onboarding dialog goes on the child fragment manager, so it belongs
                        // to this fragment.
                        NewFeatureDialog.show(getChildFragmentManager());
                    }
                });

        // The Get Me To button is visible only while enabled; hiding it also clears its listener,
        // so a hidden button cannot start navigation.
        this.connectivityViewModel.getModeStore().observe(owner, enable -> {
            if (enable) {
                this.getMeToButton.setVisibility(View.VISIBLE);
                this.getMeToButton.setOnClickListener(v -> {
                    Optional<Coordinate> optionalCoordinate = this.locationViewModel.getLatestLatLong().getValue();
                    // Check if the user's current location is on.
                    if (optionalCoordinate != null && optionalCoordinate.isPresent()) {
                        track(ButtonClickEventBuilder.create(v.getContext()).named("Get Me To").onResource(R.string.nav_label_main).withExtra("Start Location Known"));
                        // We have a coordinate. Proceed to go to the user's location
                        Coordinate start = optionalCoordinate.get();
                        // A known coordinate becomes a current-location start, so the selection
                        // screen only needs a destination.
                        Segment segment = Segment.ofStart(new Stop2(start, Stop2.TYPE_CURRENT_LOCATION));
                        Bundle bundle = ToFromSelectionFragment.createToBundle(segment);

                        Navigation.findNavController(requireView()).navigate(R.id.nav_toFromSelectionFragment, bundle);
                    } else {
                        track(ButtonClickEventBuilder.create(v.getContext()).named("Get Me To").onResource(R.string.nav_label_main).withExtra("Start Location Unknown"));
                        // Without a coordinate the segment is empty and the user must pick both
                        // ends.
                        Segment om = Segment.empty();
                        Bundle bundle = ToFromSelectionFragment.createToBundle(om);

                        Navigation.findNavController(requireView()).navigate(R.id.nav_toFromSelectionFragment, bundle);
                    }
                });
            } else {
                this.getMeToButton.setVisibility(View.GONE);
                this.getMeToButton.setOnClickListener(null);
            }
        });

        // Same rule as the preferences button on the journey screen: only a present true value
        // shows the settings entry.
        connectivityViewModel.getAccessibleModes().observe(this, optional -> {
            if (optional.isPresent() && optional.get()) {
                showSettingsButton();
            } else {
                hideSettingsButton();
            }
        });
    }

    private void hideSettingsButton() {
        this.settingsButton.setVisibility(View.GONE);
        this.settingsButton.setEnabled(false);
    }

    /**
     * The listener is set again each time the entry is shown, replacing the previous one.
     */
    private void showSettingsButton() {
        this.settingsButton.setVisibility(View.VISIBLE);
        this.settingsButton.setEnabled(true);
        this.settingsButton.setOnClickListener(v -> {
            track(ButtonClickEventBuilder.create(v.getContext()).named("Settings").onResource(R.string.nav_label_main));

            Navigation.findNavController(v).navigate(R.id.nav_journeyPreferencesFragment);
        });
    }

    /**
     * Dropdown entry offered beside a set work place; its action opens the saved-place editor with
     * a default work target. Context and view are fetched when the action runs, not when the item
     * is built, so requireNonNull throws if the fragment lost them in between.
     */
    public final class ChangeWorkMenuItem implements DropdownMenu.MenuItem {
        public ChangeWorkMenuItem() {

        }

        @Override
        public Runnable getAction() {
            return () -> {
                    Context context = Objects.requireNonNull(MainFragment.this.getContext());
                    View contentView = Objects.requireNonNull(MainFragment.this.getView());

                // Launch the work saving screen
                SetHomeAndWorkFragment.SaveTarget workTarget = SetHomeAndWorkFragment.SaveTarget.createDefaultWork(context);
                track(ButtonClickEventBuilder.create(contentView.getContext()).named("Change Work").onResource(R.string.nav_label_main));
                Navigation.findNavController(contentView).navigate(R.id.nav_setHomeAndWorkFragment, workTarget.toBundle());
            };
        }

        @Override
        public String getTitle() {
                return MainFragment.this.getString(R.string.menu_setWork_change);
        }
    }

    /**
     * Home counterpart of ChangeWorkMenuItem, opening the editor with a default home target when
     * its action runs.
     */
    public final class ChangeHomeMenuItem implements DropdownMenu.MenuItem {
        public ChangeHomeMenuItem() {

        }

        @Override
        public Runnable getAction() {
            return () -> {
                    Context context = Objects.requireNonNull(MainFragment.this.getContext());
                    View contentView = Objects.requireNonNull(MainFragment.this.getView());

                // Launch the home saving screen
                SetHomeAndWorkFragment.SaveTarget homeTarget = SetHomeAndWorkFragment.SaveTarget.createDefaultHome(context);
                track(ButtonClickEventBuilder.create(contentView.getContext()).named("Change Home").onResource(R.string.nav_label_main));
                Navigation.findNavController(contentView).navigate(R.id.nav_setHomeAndWorkFragment, homeTarget.toBundle());
            };
        }

        @Override
        public String getTitle() {
                // Title is resolved through the outer fragment, so getTitle needs the fragment
                // attached when called.
                return MainFragment.this.getString(R.string.menu_setHome_change);
        }
    }
}
