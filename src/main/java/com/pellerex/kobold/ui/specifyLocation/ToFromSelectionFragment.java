/*
 * Lets the user pick one end of a journey segment, either the start or the end, as chosen by the
 * arguments bundle, and then moves on to the next screen. onCreateView binds the views and reads
 * the configuration and the segment; onFragmentReady fetches activity-scoped view models;
 * onContextAvailable builds the location tracker and rebuilds the option list each time the merged
 * saved places change. Typing is debounced into a SearchTask that queries the place search and
 * switches between loading, empty and result views. Every pick goes through saveAndNavigate, which
 * fills that end of the segment and opens either the journey or this screen again for the other
 * end. searchViewModel must be set in onFragmentReady before onContextAvailable hands it to the
 * StopTracker.
 */
package com.pellerex.kobold.ui.specifyLocation;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelProviders;
import androidx.navigation.NavOptions;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.analytics.ButtonClickEventBuilder;
import app.journey.Endpoint;
import app.journey.RouteCombiner;
import app.journey.SearchResult;
import app.journey.StopTracker;
import app.journey.StopsMergeLiveData;
import app.location.Coordinate;
import app.location.Segment;
import app.location.Stop2;
import app.map.KeyboardUtils;
import app.ui.menu.DropdownMenu;
import app.ui.menu.ToFromSelectionBuilder;
import app.location2.BaseLocationFragment;
import app.location2.CurrentLocationViewModel;
import app.location2.LocationRequirementsViewModel.LocationRequired;
import app.ui.placesearch.PlaceNameAdapter;
import app.reports.viewmodel.PlaceSearchViewModel;
import app.reports.viewmodel.ReportListViewModel;

import com.google.common.base.Optional;
import com.pellerex.kobold.R;
import com.pellerex.kobold.ui.itineraryList.JourneyFragment;
import com.pellerex.kobold.ui.setSavedPlaces.SetHomeAndWorkFragment;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Objects;

public final class ToFromSelectionFragment extends BaseLocationFragment {

    public static final String TAG = ToFromSelectionFragment.class.getName();

    /**
     * The two values stored under EXTRA_CONFIGURATION. Bundle.getInt returns 0 for a missing key,
     * so a bundle without it acts as CONFIGURATION_TO. Any other value leaves the header unset,
     * makes choose-on-map do nothing, and makes saveAndNavigate only save the place.
     */
    public static final int CONFIGURATION_TO = 0;
    public static final int CONFIGURATION_FROM = 1;

    /**
     * Lint-only restriction on the int values; SOURCE retention means nothing checks it at
     * runtime.
     */
    @IntDef({CONFIGURATION_TO, CONFIGURATION_FROM})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ConfigurationHint {}

    /**
     * Keys written by createFromBundle and createToBundle and read back in onCreateView.
     */
    public static final String EXTRA_CONFIGURATION = "extra_configuration";
    public static final String EXTRA_START_END_LOCATION = "extra_start_end_location";

    /**
     * Assigned only in onContextAvailable. Its overrides there are empty, so here it just holds
     * the latest current-location coordinate and stop, read by the text watcher and the My
     * Location row.
     */
    @NonNull
    private StopTracker locationHelper;

    @NonNull private PlaceNameAdapter resultsAdapter;

    /**
     * Debounce handler: every keystroke clears all its pending messages, so only the last queued
     * SearchTask can run.
     */
    @NonNull private  Handler handler = new Handler(Looper.getMainLooper());
    @NonNull private PlaceSearchViewModel searchViewModel;
    @NonNull private CurrentLocationViewModel viewModel;

    @NonNull private ReportListViewModel reportListViewModel;

    private int configuration;
    /**
     * Segment passed between the pickers; saveAndNavigate replaces it with a copy that has the
     * picked start or end.
     */
    @NonNull private Segment startEndLocation;

    @NonNull private EditText searchEditText;
    @NonNull private TextView headerTextView;
    @NonNull private ImageButton searchClearButton;
    @NonNull private ViewGroup topBarLayout;

    @NonNull private LinearLayout optionsLayout;

    @NonNull private ViewGroup loadingIndicator;
    @NonNull private ViewGroup emptyResultIndicator;
    @NonNull private RecyclerView resultsRecyclerView;

    /**
     * Rebuilt on every emission of merged places, so each one captures the MergedStops from the
     * emission that built the current rows.
     */
    @Nullable private View.OnClickListener myLocationClickListener;
    @Nullable private View.OnClickListener chooseOnMapClickListener;
    @Nullable private View.OnClickListener homeClickListener;
    @Nullable private View.OnClickListener workClickListener;

    /**
     * True from the first non-empty keystroke until resetSearch runs. SearchTask and its observer
     * check it so that results arriving after a clear are dropped.
     */
    private boolean searchInProgress;

    @Override
    @NonNull
    public LocationRequired getRequirementLevel() {
        return LocationRequired.TENTATIVELY;
    }

    /**
     * Needs the fragment to have arguments (see createFromBundle and createToBundle); otherwise
     * requireNonNull throws. The view models and locationHelper are not touched here, because they
     * are only set later.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_to_from_selection, container, false);

        topBarLayout = view.findViewById(R.id.toFrom_appBar_backButtonLayout);
        // The whole back-button layout is clickable. It logs the tap, then pops this screen off
        // the navigation stack.
        topBarLayout.setOnClickListener((b) -> {
            track(
                ButtonClickEventBuilder.create(b.getContext())
                    .named("App Bar Up Navigation")
                    .onResource(R.string.nav_label_to_from)
            );

            Navigation.findNavController(view).navigateUp();
        });

        headerTextView = view.findViewById(R.id.toFrom_appBar_headerTextView);
        searchEditText = view.findViewById(R.id.toFrom_appBar_searchEditTextView);
        searchClearButton = view.findViewById(R.id.toFrom_appBar_searchClearButton);

        optionsLayout = view.findViewById(R.id.toFrom_optionsLayout);
        loadingIndicator = view.findViewById(R.id.toFrom_loadingIndicator_searchPlaceNames);
        emptyResultIndicator = view.findViewById(R.id.toFrom_emptyResultIndicator_searchPlaceNames);
        resultsRecyclerView = view.findViewById(R.id.toFrom_recyclerView_searchPlaceNames);

        // Both indicators start hidden; only SearchTask shows them.
        loadingIndicator.setVisibility(View.GONE);
        emptyResultIndicator.setVisibility(View.GONE);

        Bundle arguments = Objects.requireNonNull(getArguments());

        configuration = arguments.getInt(EXTRA_CONFIGURATION);
        startEndLocation = arguments.getParcelable(EXTRA_START_END_LOCATION);

        // The header and hint follow the configuration; with any other value they keep the layout
        // defaults.
        if (configuration == CONFIGURATION_FROM) {
            headerTextView.setText(R.string.toFromView_appBar_toFromHeader_from);
            searchEditText.setHint(R.string.toFromView_appBar_hint_searchTextHint_from);
        } else if (configuration == CONFIGURATION_TO) {
            headerTextView.setText(R.string.toFromView_appBar_toFromHeader_to);
            searchEditText.setHint(R.string.toFromView_appBar_hint_searchTextHint_to);
        }

        // INVISIBLE keeps the button's layout space, unlike GONE; the watcher shows it once text
        // is typed.
        searchClearButton.setVisibility(View.INVISIBLE);
        // Clearing by button also hides the keyboard, unlike clearing by deleting text.
        searchClearButton.setOnClickListener(b -> resetSearch(true));

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Cancels any queued search. For example, typing "abc" quickly queues three tasks,
                // but only the one for "abc" survives, and it runs 1000 ms after the last key.
                handler.removeCallbacksAndMessages(null);

                // Text emptied by the user resets only if a search was active. The setText(null)
                // inside resetSearch also lands here, but the flag is already false by then, so it
                // returns without re-entering resetSearch.
                if (TextUtils.isEmpty(s.toString())) {
                    if (searchInProgress) {
                        resetSearch(false);
                    }
                    return;
                }

                // The location is captured when the key is typed, not when the search runs; it may
                // be null, and SearchTask turns that into absent.
                Coordinate search = locationHelper.getLocation().orNull();
                searchInProgress = true;
                searchClearButton.setVisibility(View.VISIBLE);
                handler.postDelayed(new SearchTask(s.toString(), search), 1000);
            }
        });

        resultsAdapter = new PlaceNameAdapter();
        // A search hit is wrapped as a TYPE_PICKED Stop2 at the place's coordinate, while a saved
        // place is passed through as it is; both end in saveAndNavigate.
        resultsAdapter.setListener(new PlaceNameAdapter.Listener() {
            @Override
            public void onPlaceSelected(@NonNull PlaceNameAdapter.PlaceItem placeName) {
                Stop2 result = new Stop2(
                    placeName.getPlace().getCoordinate(),
                    placeName.getPlace(),
                    Stop2.TYPE_PICKED
                );
                saveAndNavigate(result);
            }

            @Override
            public void onSavedPlaceSelected(@NonNull PlaceNameAdapter.SavedPlaceItem savedPlace) {
                saveAndNavigate(savedPlace.getSavedPlace());
            }
        });

        LinearLayoutManager localGridLayoutManager = new LinearLayoutManager(getContext());
        localGridLayoutManager.setOrientation(RecyclerView.VERTICAL);
        resultsRecyclerView.setLayoutManager(localGridLayoutManager);

        // Stays hidden until SearchTask gets a non-empty, non-loading result.
        resultsRecyclerView.setVisibility(View.GONE);
        resultsRecyclerView.setAdapter(resultsAdapter);

        return view;
    }

    /**
     * Called with true from the clear button and from My Location, and with false from the
     * watcher, where the user is still typing.
     */
    private void resetSearch(boolean closeKeyboard) {
        // Clears the search state and results after a short delay on the main thread
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            // Cleared before setText(null), so the watcher's reaction to the emptied text returns
            // early.
            searchInProgress = false;
            // Drops any SearchTask queued in the 100 ms before this ran.
            handler.removeCallbacksAndMessages(null);
            searchEditText.setText(null);

            resultsRecyclerView.setVisibility(View.GONE);
            // Two absent lists empty the adapter.
            resultsAdapter.setItems(Optional.absent(), Optional.absent());
            loadingIndicator.setVisibility(View.GONE);
            emptyResultIndicator.setVisibility(View.GONE);
            searchClearButton.setVisibility(View.INVISIBLE);

            if (closeKeyboard) {
                KeyboardUtils.hideSoftInput(this, 0);
                searchEditText.clearFocus();
            }
        }, 100);
    }

    /**
     * Arguments for picking the start; saveAndNavigate uses it once the end is set but the segment
     * is not yet complete. createToBundle below is its mirror for the end.
     */
    @NonNull
    public static Bundle createFromBundle(@NonNull Segment startEndLocation) {
        Bundle arguments = new Bundle();
        arguments.putInt(EXTRA_CONFIGURATION, CONFIGURATION_FROM);
        arguments.putParcelable(EXTRA_START_END_LOCATION, startEndLocation);
        return arguments;
    }

    @NonNull
    public static Bundle createToBundle(@NonNull Segment startEndLocation) {
        Bundle arguments = new Bundle();
        arguments.putInt(EXTRA_CONFIGURATION, CONFIGURATION_TO);
        arguments.putParcelable(EXTRA_START_END_LOCATION, startEndLocation);
        return arguments;
    }

    /** Told of clicks that need the user's location, so it can ask for it. */
    private app.location2.LocationRequirementsViewModel locationRequirementsViewModel;

    /**
     * The view models come from the activity scope, so they are shared with other fragments in the
     * same activity. All of them must be set before onContextAvailable, whose tracker and
     * observers use them.
     */
    @Override
    public void onFragmentReady(@NonNull FragmentActivity activity, @Nullable Bundle savedInstanceState) {
        locationRequirementsViewModel = ViewModelProviders.of(activity).get(app.location2.LocationRequirementsViewModel.class);
        reportListViewModel = ViewModelProviders.of(activity).get(ReportListViewModel.class);
        viewModel = ViewModelProviders.of(activity).get(CurrentLocationViewModel.class);
        searchViewModel = ViewModelProviders.of(activity).get(PlaceSearchViewModel.class);
    }

    @Override
    public void onContextAvailable(@NonNull Context context, @NonNull final LifecycleOwner owner) {
        // The tracker is given searchViewModel, so onFragmentReady must have run first.
        locationHelper = new StopTracker(searchViewModel, this) {
            @Override
            public void onLocationChanged(@NonNull Coordinate coordinate) {
            }

            @Override
            public void onStopChanged(@NonNull Stop2 stop) {
            }
        };
        // Each location update is stored as a TYPE_CURRENT_LOCATION stop, which My Location later
        // prefers over a bare coordinate.
        viewModel.getLatestLatLong().observe(owner, optional -> {
            locationHelper.setLocation(optional, Stop2.TYPE_CURRENT_LOCATION);
        });

        // The whole option list is rebuilt on each emission. Old rows are removed first so they
        // don't stack, and an absent value leaves the list empty.
        reportListViewModel.getMergedPlaces().observe(owner, optional -> {
            optionsLayout.removeAllViews();

            if (!optional.isPresent()) {
                return;
            }

            StopsMergeLiveData.MergedStops mergedStops = optional.get();

            // The view may already be gone when the observer fires; in that case no rows are
            // built.
            View parentView = this.getView();

            if (parentView == null) {
                return;
            }

            // Opens the map picker with destination or origin arguments to match this screen; with
            // any other configuration it returns without logging.
            chooseOnMapClickListener = b -> {
                Bundle destinationArguments;

                if (configuration == CONFIGURATION_TO) {
                    destinationArguments = ChooseOnMapFragment.createDestinationArguments(startEndLocation);
                } else if (configuration == CONFIGURATION_FROM) {
                    destinationArguments = ChooseOnMapFragment.createOriginArguments(startEndLocation);
                } else {
                    return;
                }

                track(
                    ButtonClickEventBuilder.create(b.getContext())
                        .named("Choose on Map")
                        .onResource(R.string.nav_label_to_from)
                );

                Navigation.findNavController(Objects.requireNonNull(getView())).navigate(R.id.nav_chooseOnMapFragment, destinationArguments);
            };

            // Only added to the list for the start picker. It first reports a location-related
            // click and resets the search, so a location prompt and a cleared field happen even
            // when no location is known.
            myLocationClickListener = b -> {
                locationRequirementsViewModel.onLocationRelatedClick();
                resetSearch(true);
                if (!locationHelper.getLocation().isPresent()) {
                    Toast.makeText(getContext(), R.string.toFromView_currentLocationNotFound, Toast.LENGTH_LONG).show();
                    track(
                        ButtonClickEventBuilder.create(b.getContext())
                            .named("My Location")
                            .onResource(R.string.nav_label_to_from)
                            .withExtra("Location Unknown")
                    );
                    return;
                }

                // Prefers the tracker's stop over a plain coordinate wrapped as a
                // TYPE_CURRENT_LOCATION stop.
                saveAndNavigate(locationHelper.getStop().isPresent() ? locationHelper.getStop().get() : new Stop2(locationHelper.getLocation().get(), Stop2.TYPE_CURRENT_LOCATION));
            };

            // With no home saved it opens home setup instead of selecting; otherwise it picks the
            // saved home. This relies on mergedStops from the emission that built the row.
            homeClickListener = b -> {
                View parentView1 = Objects.requireNonNull(this.getView());
                if (!mergedStops.getHome().isPresent()) {
                    track(
                        ButtonClickEventBuilder.create(b.getContext())
                            .named("Set Home")
                            .onResource(R.string.nav_label_to_from)
                    );
                    // This local SaveTarget shadows the int configuration field inside the lambda.
                    SetHomeAndWorkFragment.SaveTarget configuration = SetHomeAndWorkFragment.SaveTarget.createDefaultHome(context);
                    Navigation.findNavController(parentView1).navigate(R.id.nav_setHomeAndWorkFragment, configuration.toBundle());
                } else {
                    track(
                        ButtonClickEventBuilder.create(b.getContext())
                            .named("Home")
                            .onResource(R.string.nav_label_to_from)
                    );
                    saveAndNavigate(mergedStops.getHome().get());
                }
            };

            // Same flow as home, using the work stop and the work setup target.
            workClickListener = b -> {
                View parentView1 = Objects.requireNonNull(this.getView());
                if (!mergedStops.getWork().isPresent()) {
                    track(
                        ButtonClickEventBuilder.create(b.getContext())
                            .named("Set Work")
                            .onResource(R.string.nav_label_to_from)
                    );
                    SetHomeAndWorkFragment.SaveTarget configuration = SetHomeAndWorkFragment.SaveTarget.createDefaultWork(context);
                    Navigation.findNavController(parentView1).navigate(R.id.nav_setHomeAndWorkFragment, configuration.toBundle());
                } else {
                    track(
                        ButtonClickEventBuilder.create(b.getContext())
                            .named("Work")
                            .onResource(R.string.nav_label_to_from)
                    );
                    saveAndNavigate(mergedStops.getWork().get());
                }
            };

            // Row order: section, My Location plus divider (start picker only), map, section,
            // home, divider, work, then a bookmarks section and a recent-places section, each
            // added only when non-empty.
            ToFromSelectionBuilder optionsBuilder = new ToFromSelectionBuilder(parentView);
            optionsBuilder.addSection();

            if (configuration == CONFIGURATION_FROM) {
                optionsBuilder.addMyLocationItem(myLocationClickListener);
                optionsBuilder.addDivider();
            }

            optionsBuilder.addMapItem(chooseOnMapClickListener);
            optionsBuilder.addSection();

            if (mergedStops.getHome().isPresent()) {
                // A saved home row gets a dropdown with ChangeHomeAction; an unset one is a plain
                // row whose click leads to setup.
                optionsBuilder.addHomeItem(mergedStops.getHome().get(), homeClickListener, false, ToFromSelectionBuilder.optionsOf(new ChangeHomeAction()));
            } else {
                optionsBuilder.addHomeItem(homeClickListener, false);
            }

            optionsBuilder.addDivider();

            if (mergedStops.getWork().isPresent()) {
                optionsBuilder.addWorkItem(mergedStops.getWork().get(), workClickListener, false, ToFromSelectionBuilder.optionsOf(new ChangeWorkAction()));
            } else {
                optionsBuilder.addWorkItem(workClickListener, false);
            }

            if (mergedStops.getBookmarks().size() > 0) {
                optionsBuilder.addSection();

                for (int i = 0; i < mergedStops.getBookmarks().size(); i++) {
                    optionsBuilder.addRecentLocationItem(mergedStops.getBookmarks().get(i), v -> {});

                    // Dividers go only between items. With 3 bookmarks, i = 0 and 1 add one each,
                    // giving 2 dividers and none after the last item.
                    if (i < mergedStops.getBookmarks().size() - 1) {
                        optionsBuilder.addDivider();
                    }
                }
            }

            if (mergedStops.getRecentPlaces().size() > 0) {
                optionsBuilder.addSection();

                for (int i = 0; i < mergedStops.getRecentPlaces().size(); i++) {
                    // The stop is held per row so that each click handler saves its own recent
                    // place.
                    Stop2 e = mergedStops.getRecentPlaces().get(i);
                    optionsBuilder.addRecentLocationItem(e, v -> {
                        track(
                            ButtonClickEventBuilder.create(v.getContext())
                                .named("Recent Saved Location")
                                .onResource(R.string.nav_label_to_from)
                        );
                        saveAndNavigate(e);
                    });

                    if (i < mergedStops.getRecentPlaces().size() - 1) {
                        optionsBuilder.addDivider();
                    }
                }
            }

            // The built list is attached only after every row has been added.
            optionsLayout.addView(optionsBuilder.getListLayout());
        });
    }

    /**
     * Records the stop with savePlace, then writes it into the end chosen by configuration.
     * Requires a live view, or it throws.
     */
    private void saveAndNavigate(@NonNull Stop2 stop) {
        View view = Objects.requireNonNull(this.getView());
        reportListViewModel.savePlace(stop);

        // For the end picker, the stop becomes the segment's end. If isComplete then reports true,
        // the journey opens; otherwise this screen opens again as a start picker carrying the
        // segment, so the next pick fills the start.
        if (configuration == CONFIGURATION_TO) {
            startEndLocation = startEndLocation.withEnd(stop);

            if (startEndLocation.isComplete()) {
                // Single-top launch, and popping the back stack down to the main entry point while
                // keeping it, so the pickers are not left behind the next screen.
                NavOptions.Builder optionsBuilder = new NavOptions.Builder();
                optionsBuilder.setLaunchSingleTop(true);
                optionsBuilder.setPopUpTo(R.id.nav_mainAppEntryPoint, false);

                Bundle arguments = JourneyFragment.createArguments(startEndLocation);
                Navigation.findNavController(view).navigate(R.id.nav_journeyFragment, arguments, optionsBuilder.build());
            } else {
                NavOptions.Builder optionsBuilder = new NavOptions.Builder();
                optionsBuilder.setLaunchSingleTop(true);
                optionsBuilder.setPopUpTo(R.id.nav_mainAppEntryPoint, false);

                Bundle arguments = createFromBundle(startEndLocation);
                Navigation.findNavController(view).navigate(R.id.nav_toFromSelectionFragment, arguments, optionsBuilder.build());
            }

        } else if (configuration == CONFIGURATION_FROM) {
            // Mirror of the end branch: the stop becomes the start, and an incomplete segment
            // reopens this screen as an end picker.
            startEndLocation = startEndLocation.withStart(stop);

            if (startEndLocation.isComplete()) {
                NavOptions.Builder optionsBuilder = new NavOptions.Builder();
                optionsBuilder.setLaunchSingleTop(true);
                optionsBuilder.setPopUpTo(R.id.nav_mainAppEntryPoint, false);

                Bundle arguments = JourneyFragment.createArguments(startEndLocation);
                Navigation.findNavController(view).navigate(R.id.nav_journeyFragment, arguments, optionsBuilder.build());
            } else {
                NavOptions.Builder optionsBuilder = new NavOptions.Builder();
                optionsBuilder.setLaunchSingleTop(true);
                optionsBuilder.setPopUpTo(R.id.nav_mainAppEntryPoint, false);

                Bundle arguments = createToBundle(startEndLocation);
                Navigation.findNavController(view).navigate(R.id.nav_toFromSelectionFragment, arguments, optionsBuilder.build());
            }
        }
    }

    /**
     * Dropdown item on a saved home row. It is an inner class, so it can use the fragment's
     * getString, getContext and getView.
     */
    private final class ChangeHomeAction implements DropdownMenu.MenuItem {

        @Override
        @NonNull
        public String getTitle() {
            return getString(R.string.menu_setHome_change);
        }

        @Override
        @NonNull
        public Runnable getAction() {
            return () -> {
                // Both lookups throw if the fragment is detached when the menu item runs.
                Context context1 = Objects.requireNonNull(getContext());
                View parentView1 = Objects.requireNonNull(getView());
                SetHomeAndWorkFragment.SaveTarget configuration = SetHomeAndWorkFragment.SaveTarget.createDefaultHome(context1);
                track(
                    ButtonClickEventBuilder.create(parentView1.getContext())
                        .named("Change Home")
                        .onResource(R.string.nav_label_to_from)
                );
                Navigation.findNavController(parentView1).navigate(R.id.nav_setHomeAndWorkFragment, configuration.toBundle());
            };
        }
    }

    /**
     * Same as ChangeHomeAction, but it opens setup with the default work target.
     */
    private final class ChangeWorkAction implements DropdownMenu.MenuItem {

        @Override
        @NonNull
        public String getTitle() {
            return getString(R.string.menu_setWork_change);
        }

        @Override
        @NonNull
        public Runnable getAction() {
            return () -> {
                Context context1 = Objects.requireNonNull(getContext());
                View parentView1 = Objects.requireNonNull(getView());
                SetHomeAndWorkFragment.SaveTarget configuration = SetHomeAndWorkFragment.SaveTarget.createDefaultWork(context1);
                track(
                    ButtonClickEventBuilder.create(parentView1.getContext())
                        .named("Change Work")
                        .onResource(R.string.nav_label_to_from)
                );
                Navigation.findNavController(parentView1).navigate(R.id.nav_setHomeAndWorkFragment, configuration.toBundle());
            };
        }
    }

    /**
     * Holds the query text and the location from the keystroke that queued it, so a later location
     * change does not alter a queued search.
     */
    private final class SearchTask implements Runnable {

        @NonNull
        private final String query;

        @NonNull
        private final Optional<Coordinate> coordinate;

        SearchTask(@NonNull String query, @Nullable Coordinate coordinate) {
            this.query = query;
            // A null location becomes absent, so the search runs without one.
            this.coordinate = Optional.fromNullable(coordinate);
        }

        @Override
        public void run() {
            // A task that fires while the fragment is not resumed is dropped and not queued again;
            // results appear only after the next text change.
            if (!isResumed()) {
                return;
            }

            // The field may have been cleared during the 1000 ms delay.
            if (!searchInProgress) {
                return;
            }

            searchViewModel.search(query, coordinate).observe(ToFromSelectionFragment.this,
                optional -> {
                    if (!optional.isPresent()) {
                        return;
                    }

                    // Checked again per update, because results can arrive after resetSearch has
                    // run.
                    if (!searchInProgress) {
                        return;
                    }

                    RouteCombiner.CombinedRoute result = optional.get();

                    Endpoint endpoint = result.getEndpoint();
                    SearchResult search = result.getSearchResult();

                    // Any of the four loading or idle conditions shows the spinner and empties the
                    // list, even if the other source already has data.
                    if (endpoint.getType() == Endpoint.STATUS_LOADING || endpoint.getType() == Endpoint.TYPE_NAME || search.getStatus() == SearchResult.STATUS_LOADING || search.getStatus() == SearchResult.STATUS_IDLE) {
                        loadingIndicator.setVisibility(View.VISIBLE);
                        emptyResultIndicator.setVisibility(View.GONE);
                        resultsRecyclerView.setVisibility(View.GONE);
                        resultsAdapter.setItems(Optional.absent(), Optional.absent());
                        return;
                    }

                    // The empty view shows only when both the endpoint and the search are empty;
                    // if either has data, the code falls through to show the results.
                    if (endpoint.getType() == Endpoint.STATUS_EMPTY && search.getStatus() == SearchResult.STATUS_EMPTY) {
                        loadingIndicator.setVisibility(View.GONE);
                        emptyResultIndicator.setVisibility(View.VISIBLE);
                        resultsRecyclerView.setVisibility(View.GONE);
                        resultsAdapter.setItems(Optional.absent(), Optional.absent());
                        return;
                    }

                    loadingIndicator.setVisibility(View.GONE);
                    emptyResultIndicator.setVisibility(View.GONE);
                    resultsRecyclerView.setVisibility(View.VISIBLE);

                    // Addresses are converted to a list only when the endpoint has some; otherwise
                    // the adapter gets absent for them and only the search locations.
                    Optional endpointAddresses = Optional.absent();

                    if (endpoint.getAddresses().isPresent()) {
                        endpointAddresses = Optional.of(endpoint.getAddresses().get().asList());
                    }

                    resultsAdapter.setItems(endpointAddresses, Optional.of(search.getLocations()));
                });
        }
    }
}
