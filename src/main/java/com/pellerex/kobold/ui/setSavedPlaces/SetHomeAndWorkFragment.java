/*
 * Runs a screen where the user picks a point on a map and saves it as home, work or a custom named
 * place. The pin is moved by scrolling the map, by picking a recent place from the bottom sheet,
 * or by typing a query whose results fill a list. Edits to the search box go through a 1000 ms
 * delayed SearchRunnable on the main-thread handler, gated by the searchActive flag. When the map
 * is ready, setUpMap creates the StopTracker pin observers, which drive the search bar text and
 * the pin's content description, and then enables the save button. The button stores the tracked
 * stop with the type and label of the chosen SaveTarget.
 */
package com.pellerex.kobold.ui.setSavedPlaces;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.navigation.Navigation;

import app.map.KeyboardUtils;
import app.journey.RouteCombiner;
import app.journey.SearchResult;
import app.journey.StopTracker;
import app.journey.Endpoint;
import app.location.Coordinate;
import app.location.Place;
import app.location.Stop2;
import app.route.RouteOptions;
import app.route.RouteOptionsBuilder;
import app.location2.BaseLocationFragment;
import app.location2.CurrentLocationViewModel;
import app.reports.viewmodel.ReportListViewModel;
import app.reports.viewmodel.PlaceSearchViewModel;
import app.map.camera.MapCameraViewModel;
import app.ui.placesearch.PlaceNameAdapter;
import app.ui.menu.DropdownMenu;
import app.ui.menu.ToFromSelectionBuilder;
import app.analytics.ButtonClickEventBuilder;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.common.base.Optional;
import com.pellerex.kobold.R;
import com.pellerex.kobold.views.mapbox.MapboxWrapperView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Extends BaseLocationFragment, which calls onFragmentReady and onContextAvailable. Views are
 * bound in onCreateView, and map-dependent wiring waits for the map-ready callback.
 */
public final class SetHomeAndWorkFragment extends BaseLocationFragment {

    /**
     * Marks int fields and parameters that hold one of the SAVE_MODE_* constants. It is kept only
     * in source.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SaveModeDef {

    }

    public static final String TAG = SetHomeAndWorkFragment.class.getName() ;

    /**
     * Bundle key for the SaveTarget parcelable. onCreateView reads it and requires it to be
     * present, so arguments without it make the screen fail with a NullPointerException.
     */
    public static final String EXTRA_SAVE_MODE="extra_save_mode";

    /**
     * These values are stored in SaveTarget.type, and the title, the dropdown entries and the
     * saved stop type are all chosen by comparing against them.
     */
    public static final int SAVE_MODE_HOME=0;
    public static final int SAVE_MODE_WORK=1;
    public static final int SAVE_MODE_CUSTOM=2;

    /**
     * Gets its lifecycle calls forwarded from this fragment's own lifecycle methods below, and its
     * map state saved in onSaveInstanceState.
     */
    public MapboxWrapperView mapView;

    /**
     * Supplies the first camera position for the map. onContextAvailable stops observing it after
     * the first present value.
     */
    public MapCameraViewModel addressViewModel;

    /**
     * Its latest coordinates are passed to the map as the last known location.
     */
    public CurrentLocationViewModel mapPinViewModel;

    /**
     * Holds home, work and, for a custom target only, that custom target.
     */
    public DropdownMenu<DropdownItem> dropdownMenu;

    /**
     * Handler to delay actually updating the search
     */
    public final Handler handler =new Handler(Looper.getMainLooper());

    /**
     * Text watcher to modify the query when the user types
     */
    @Nullable
    public TextWatcher searchWatcher;

    /**
     * Collapsed when the pin moves or a result is shown, and hidden entirely while search results
     * fill the screen.
     */
    public CardView bottomSheet;

    public ViewGroup loadingIndicator;

    public ViewGroup emptyIndicator;

    public ViewGroup saveButton;

    public RecyclerView recyclerView;

    public EditText searchEditText;

    public ImageButton clearButton;

    public ImageView searchIcon;

    public ProgressBar progressBar;

    public ViewGroup dropDownLayout;

    public TextView dropDownTitle;

    public ImageView backButton;

    /**
     * Observes the pin position so we can detect when it moved manually
     */
    public StopTracker pinObserver;

    /**
     * Tracks the pin position without reacting to its changes
     */
    public StopTracker noopObserver;

    public PlaceSearchViewModel searchViewModel;

    /**
     * Set true when the watcher schedules a search and false in clearSearch. A pending
     * SearchRunnable and its live-data observer both check it, so results that arrive after
     * clearing are dropped.
     */
    public boolean searchActive;

    /**
     * Taken from the arguments at creation and replaced when a dropdown item is chosen. The save
     * button reads it when clicked.
     */
    public SaveTarget saveMode;

    public ReportListViewModel savedPlacesViewModel;

    /**
     * Cleared and rebuilt on every emission of the recent places list, with a divider view first.
     */
    public LinearLayout optionsLayout;

    /**
     * Its listener moves the camera and the pin to the selected place or saved place.
     */
    public PlaceNameAdapter resultsAdapter;

    /**
     * Passes the target through the EXTRA_SAVE_MODE argument, the same bundle that
     * SaveTarget.toBundle produces.
     */
    @Deprecated
    public static SetHomeAndWorkFragment newInstance (@NonNull SaveTarget saveMode) {
        SetHomeAndWorkFragment fragment=new SetHomeAndWorkFragment();
        Bundle args=new Bundle();
        args.putParcelable(EXTRA_SAVE_MODE,saveMode);
        fragment.setArguments(args);
        return fragment;
    }

    /** Told of clicks that need the user's location, so it can ask for it. */
    private app.location2.LocationRequirementsViewModel locationRequirementsViewModel;

    @Override
    public void onFragmentReady (@NonNull androidx.fragment.app.FragmentActivity activity, @Nullable Bundle savedInstanceState) {
        // All of these are scoped to the activity, so other fragments of the same activity get the
        // same view-model instances and the state they hold.
        locationRequirementsViewModel = ViewModelProviders.of(activity).get(app.location2.LocationRequirementsViewModel.class);
        addressViewModel = ViewModelProviders.of(activity).get(MapCameraViewModel.class) ;
        savedPlacesViewModel = ViewModelProviders.of(activity).get(ReportListViewModel.class) ;
        searchViewModel = ViewModelProviders.of(activity).get(PlaceSearchViewModel.class) ;
        mapPinViewModel = ViewModelProviders.of(activity).get(CurrentLocationViewModel.class);
    }

    /**
     * Registers the observers for camera start position, recent places and device location. Each
     * is tied to the view lifecycle owner, so it stops when the view is destroyed.
     */
    @Override
    public void onContextAvailable (@NonNull Context context, @NonNull LifecycleOwner viewLifecycleOwner) {

        // subscribe to updates from the shared camera position model so we can get a starting
        // position for the map
        addressViewModel.getCameraPosition().observe(viewLifecycleOwner,
                new Observer<Optional<RouteOptionsBuilder>>() {

                    @Override
                    public void onChanged (Optional<RouteOptionsBuilder> routeOptionsBuilderOptional) {
                        // if we have a camera position load it into the map
                        if (routeOptionsBuilderOptional.isPresent()) {
                            // Builds a fresh RouteOptions from the stored builder, so the observed
                            // builder value itself is not turned into the options.
                            mapView.enqueueCameraUpdate(routeOptionsBuilderOptional.get().buildUpon().build());

                            // stop observing once the first position has been applied
                            getAddressModel().getCameraPosition().removeObserver(this);
                        }

                    }

                });

        // observe changes to the saved places for showing as recents
        savedPlacesViewModel.getRecentPlaces(5).observe(viewLifecycleOwner,(optional) -> {

            View rootLayout = getView();
            // The builder needs the root view, so an emission that arrives after the view is gone
            // is ignored.
            if (rootLayout == null) {
                return;
            }

            showBottomSheet(bottomSheet);

            // remove the old recents
            optionsLayout.removeAllViews();
            // A divider view is added before the list on both branches, so the layout always
            // starts with it.
            View divider = createDividerView();
            optionsLayout.addView(divider);

            // if we couldnt load any recents show the "no recents found" message
            if (!optional.isPresent() || optional.get().isEmpty()) {

                ToFromSelectionBuilder builder = new ToFromSelectionBuilder(rootLayout) ;
                builder.addSection();
                builder.addMessageItem(getString(R.string.toFromView_recentOption_title_noRecentsFound));
                optionsLayout.addView(builder.getListLayout());

            } else {
                // otherwise populate the recents with the loaded places
                List<Stop2> recentStops = optional.get();

                ToFromSelectionBuilder builder = new ToFromSelectionBuilder(rootLayout) ;
                builder.addSection() ;

                // Dividers go only between items. With 3 stops, i takes 0, 1 and 2, and dividers
                // follow items 0 and 1, giving 2 dividers.
                for (int i=0;i<recentStops.size();i++) {
                    Stop2 stop = recentStops.get(i) ;
                    builder.addRecentLocationItem(stop,(v) -> {

                        // The camera update uses silent options; the pin is set separately below
                        // through the pin observer.
                        RouteOptions options=RouteOptionsBuilder.fromLocation(stop.getLocation())
                                .silent()
                                .build();

                        mapView.enqueueCameraUpdate(options);

                        collapseBottomSheet(bottomSheet);
                        KeyboardUtils.hideSoftInput(SetHomeAndWorkFragment.this, 0);

                        // pinObserver is created once the map is ready, so until then only the camera moves.
                        if (pinObserver != null) {
                            // The stop is passed with TYPE_RECENT together with its full Stop2,
                            // unlike the map-scroll path, which passes only a coordinate.
                            pinObserver.setStop(Optional.of(stop), Stop2.TYPE_RECENT);
                        }

                    }) ;

                    if (i<recentStops.size()-1) builder.addDivider() ;
                }

                optionsLayout.addView(builder.getListLayout());

            }
        });

        // pass location updates from the shared location model on to the map
        mapPinViewModel.getLatestLatLong().observe(viewLifecycleOwner, (latLng) -> {
            mapView.setLastKnownLocation(latLng);
        });

    }

    /**
     * Binds views, builds the dropdown from the SaveTarget argument, sets up the results list and
     * click handlers, and returns the layout. Map-dependent wiring is left to setUpMap.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View layout = inflater.inflate(R.layout.fragment_set_home_and_work, container, false) ;

        backButton=layout.findViewById(R.id.setHomeAndWork_appBar_backButton);

        optionsLayout=layout.findViewById(R.id.setHomeAndWork_optionsLayout);

        mapView=layout.findViewById(R.id.setHomeAndWork_mapView);

        bottomSheet=layout.findViewById(R.id.setHomeAndWork_bottomSheet);
        loadingIndicator=layout.findViewById(R.id.setHomeAndWork_loadingIndicator_searchPlaceNames);
        emptyIndicator=layout.findViewById(R.id.setHomeAndWork_emptyResultIndicator_searchPlaceNames);

        recyclerView =layout.findViewById(R.id.setHomeAndWork_recyclerView_searchPlaceNames);

        searchEditText=layout.findViewById(R.id.setHomeAndWork_appBar_searchEditTextView);
        clearButton=layout.findViewById(R.id.setHomeAndWork_appBar_searchClearButton);
        searchIcon=layout.findViewById(R.id.setHomeAndWork_appBar_searchTextLeftImageView);
        progressBar=layout.findViewById(R.id.setHomeAndWork_appBar_coordinateLoadingIndicator);

        dropDownLayout=layout.findViewById(R.id.setHomeAndWork_appBar_dropDownLayout);
        dropDownTitle=layout.findViewById(R.id.setHomeAndWork_appBar_dropDownTitle);

        saveButton=layout.findViewById(R.id.setHomeAndWork_appBar_saveButton);
        // Stays disabled until setUpMap has created pinObserver, which the click handler reads.
        saveButton.setEnabled(false);

        List<DropdownItem> dropdownItems=new ArrayList<>();

        // Home and work entries are always offered. A custom entry is added below only when the
        // argument's type is SAVE_MODE_CUSTOM.
        dropdownItems.add(new DropdownItem(SaveTarget.createDefaultHome(layout.getContext())));
        dropdownItems.add(new DropdownItem(SaveTarget.createDefaultWork(layout.getContext())));

        // Throws if the fragment has no arguments or the bundle lacks EXTRA_SAVE_MODE.
        saveMode= Objects.requireNonNull(getArguments()).getParcelable(EXTRA_SAVE_MODE);

        // Home and work titles come from fixed string resources. A custom target shows its own
        // name, and its content description includes that name.
        if (SaveTarget.getType(Objects.requireNonNull(saveMode)) ==SAVE_MODE_HOME) {
            dropDownTitle.setText(R.string.setHomeAndWork_appBar_dropdownMenu_setHome);
            dropDownLayout.setContentDescription(getString(R.string.setHomeAndWork_appBar_contentDescription_dropdownMenu_setHome));
        } else if (SaveTarget.getType(saveMode) ==SAVE_MODE_WORK) {
            dropDownTitle.setText(R.string.setHomeAndWork_appBar_dropdownMenu_setWork);
            dropDownLayout.setContentDescription(getString(R.string.setHomeAndWork_appBar_contentDescription_dropdownMenu_setWork));
        } else if (SaveTarget.getType(saveMode) ==SAVE_MODE_CUSTOM) {
            dropDownTitle.setText(SaveTarget.getName(saveMode));
            dropDownLayout.setContentDescription(getString(R.string.setHomeAndWork_appBar_contentDescription_dropdownMenu_setCustom,SaveTarget.getName(saveMode)));
            dropdownItems.add(new DropdownItem(saveMode));
        }

        dropdownMenu=new DropdownMenu<>(layout,dropdownItems);

        dropDownLayout.setOnClickListener((v) -> dropdownMenu.show(v));

        // Starts with the sheet collapsed and the map's bottom margin set so the map ends above
        // it.
        showBottomSheet(bottomSheet);

        loadingIndicator.setVisibility(View.GONE);
        emptyIndicator.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);

        resultsAdapter=new PlaceNameAdapter();
        resultsAdapter.setListener(new PlaceNameAdapter.Listener() {

            @Override
            public void onPlaceSelected (@NonNull PlaceNameAdapter.PlaceItem item) {

                // Moves the camera to the place's coordinate, clears the result list, collapses
                // the sheet and hides the keyboard. The pin tracker then gets the coordinate with
                // TYPE_PICKED.
                RouteOptions options=RouteOptionsBuilder.fromLocation(item.getPlace().getCoordinate())
                        .silent()
                        .build();

                mapView.enqueueCameraUpdate(options);

                hideResults();

                collapseBottomSheet(bottomSheet);
                KeyboardUtils.hideSoftInput(SetHomeAndWorkFragment.this, 0);

                // getPinObserver returns null until the map is ready, so this path expects
                // setUpMap to have run.
                getPinObserver().setLocation(Optional.of(item.getPlace().getCoordinate()), Stop2.TYPE_PICKED);

            }

            @Override
            public void onSavedPlaceSelected (@NonNull PlaceNameAdapter.SavedPlaceItem item) {

                // Same steps as onPlaceSelected, but the pin tracker gets the whole saved stop
                // with TYPE_RECENT rather than only a coordinate.
                RouteOptions options=RouteOptionsBuilder.fromLocation(item.getSavedPlace().getLocation())
                        .silent()
                        .build();

                mapView.enqueueCameraUpdate(options);

                hideResults();

                collapseBottomSheet(bottomSheet);
                KeyboardUtils.hideSoftInput(SetHomeAndWorkFragment.this, 0);

                getPinObserver().setStop(Optional.of(item.getSavedPlace()), Stop2.TYPE_RECENT);
            }

        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext()) ;
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL) ;
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setVisibility(View.GONE);
        recyclerView.setAdapter(resultsAdapter);

        // INVISIBLE rather than GONE keeps the button's space in the app bar, so the text field
        // does not shift when it appears.
        clearButton.setVisibility(View.INVISIBLE);
        addSearchWatcher() ;

        clearButton.setOnClickListener(v -> clearSearch());

        // Logs an analytics click event before popping the back stack.
        backButton.setOnClickListener((view) -> {

            track(ButtonClickEventBuilder.create(view.getContext()).named("App Bar Up Navigation").onResource(R.string.nav_label_set_home_and_work));

            Navigation.findNavController(layout).popBackStack();
        });

        // The recenter button click is reported to the location requirements model, which handles
        // the location checks.
        mapView.setCenterOnMapButtonClickedListener((v) -> locationRequirementsViewModel.onLocationRelatedClick());

        return layout ;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The map is created here with the saved state. setUpMap runs only from the map-ready
        // callback, so pinObserver and noopObserver stay null until then.
        mapView.createMap(savedInstanceState);

        mapView.setMapReadyListener(this::setUpMap);

    }

    /**
     * Does nothing if a watcher is already attached, so repeated calls never add a second
     * listener. Any pending delayed search is cancelled.
     */
    private void addSearchWatcher() {

        if (searchWatcher==null) {

            searchWatcher=new SearchTextWatcher();

            searchEditText.addTextChangedListener(searchWatcher) ;

            handler.removeCallbacksAndMessages(null);
        }

    }

    /**
     * Called before setting text from code, so those edits do not schedule a search. Pending
     * searches are also cancelled.
     */
    private void removeSearchWatcher() {

        if (searchWatcher!=null) {

            searchEditText.removeTextChangedListener(searchWatcher);
            searchWatcher=null;

            handler.removeCallbacksAndMessages(null);
        }

    }

    /**
     * Undoes showSearching: the clear button goes back to clearSearch, and the box is enabled
     * again with its search icon. The text is emptied while the watcher is detached, so that edit
     * fires no search, and the watcher is then reattached.
     */
    private void resetSearchBar() {

        clearButton.setOnClickListener((v) -> clearSearch());

        searchEditText.setEnabled(true);
        searchIcon.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.INVISIBLE);

        clearButton.setVisibility(View.INVISIBLE);

        removeSearchWatcher();
        searchEditText.setText("");
        addSearchWatcher();
    }

    /**
     * Runs once the map is ready. It wires map scrolling to the pin tracker, creates both
     * StopTrackers over searchViewModel, sets the save handler and only then enables the save
     * button.
     */
    private void setUpMap() {

        mapView.setMapScrolledListener((position, wasUserScroll) -> {

            // A user scroll reports the new centre as TYPE_CURRENT_LOCATION and any other camera
            // move as TYPE_PICKED. Either way the sheet collapses and the keyboard hides.
            if (wasUserScroll) {
                pinObserver.setLocation(Optional.of(position), Stop2.TYPE_CURRENT_LOCATION);
            } else {
                pinObserver.setLocation(Optional.of(position), Stop2.TYPE_PICKED);
            }

            collapseBottomSheet(bottomSheet);
            KeyboardUtils.hideSoftInput(this, 0);

        });

        // Built with empty callbacks. Its non-null value is what SearchTextWatcher checks to know
        // the map setup has finished.
        noopObserver=new StopTracker(searchViewModel,getViewLifecycleOwner()) {

            @Override
            public void onLocationChanged (@NonNull Coordinate location) {
            }

            @Override
            public void onStopChanged (@NonNull Stop2 stop) {
            }

        };

        pinObserver =new StopTracker(searchViewModel,getViewLifecycleOwner()) {

            // When the pin moves to a bare coordinate, any search is cleared and the bar switches
            // to its disabled "searching" state with a loading description for the pin.
            @Override
            public void onLocationChanged (@NonNull Coordinate location) {

                clearSearch();

                showSearching();

                mapView.setMapCentredPinContentDescription(getString(R.string.setHomeAndWork_contentDescription_mapPin_locationAddressLoading));

            }

            @Override
            public void onStopChanged (@NonNull Stop2 stop) {

                // resetSearchBar undoes the searching state, and fillSearchText then writes the
                // stop's address or name into the box with the watcher detached.
                SetHomeAndWorkFragment.this.resetSearchBar();

                clearSearch() ;

                SetHomeAndWorkFragment.this.fillSearchText(stop);

                // Chooses the pin description: the first address part if it is non-empty, else the
                // full address, else the stop name when the place has no address. It uses the
                // failure text only when the stop has no place at all.
                if (stop.getPlace().isPresent()) {
                    if (stop.getPlace().get().getAddress().isPresent()) {

                        String shortAddress = stop.getPlace().get().getFirstAddressPart().orNull();
                        if (!TextUtils.isEmpty(shortAddress)) {

                            mapView.setMapCentredPinContentDescription(getString(R.string.setHomeAndWork_contentDescription_mapPin_locationAddressLoaded, shortAddress));

                        } else {

                            mapView.setMapCentredPinContentDescription(getString(R.string.setHomeAndWork_contentDescription_mapPin_locationAddressLoaded, stop.getPlace().get().getAddress().get()));

                        }

                    } else {

                        mapView.setMapCentredPinContentDescription(getString(R.string.setHomeAndWork_contentDescription_mapPin_locationAddressLoaded, stop.getName()));

                    }
                } else {

                    mapView.setMapCentredPinContentDescription(getString(R.string.setHomeAndWork_contentDescription_mapPin_locationAddressFailed));

                }

            }

        };

        saveButton.setOnClickListener((v) -> {

            // Nothing is saved while the tracker has no stop, for example while the address is
            // still loading.
            if (!pinObserver.getStop().isPresent()) return ;

            final Stop2 stop=pinObserver.getStop().get() ;

            Stop2 saveStop;

            // Home and work targets save the stop as TYPE_HOME or TYPE_WORK. A custom target is
            // saved as TYPE_RECENT. In each case the label is the target's name, and an unknown
            // type saves nothing.
            if (SaveTarget.getType(saveMode)==SAVE_MODE_HOME) {
                saveStop = Stop2.withLabel(Stop2.withType(stop,Stop2.TYPE_HOME),SaveTarget.getName(saveMode));
            } else if (SaveTarget.getType(saveMode)==SAVE_MODE_WORK) {
                saveStop = Stop2.withLabel(Stop2.withType(stop,Stop2.TYPE_WORK),SaveTarget.getName(saveMode));
            } else if (SaveTarget.getType(saveMode)==SAVE_MODE_CUSTOM) {
                saveStop = Stop2.withLabel(Stop2.withType(stop,Stop2.TYPE_RECENT),SaveTarget.getName(saveMode));
            } else {
                return;
            }

            savedPlacesViewModel.savePlace(saveStop);

            // Leaves the screen right after asking the view model to save, without waiting for a
            // result.
            Navigation.findNavController(requireView()).popBackStack();
        });

        saveButton.setEnabled(true);

    }

    @Override
    public void onStart() {
        super.onStart();

        mapView.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();

        mapView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        mapView.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();

        mapView.onStop();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        mapView.onLowMemory();
    }

    /**
     * The map is destroyed with the fragment's view rather than the fragment, matching its
     * creation in onViewCreated.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        mapView.onDestroy();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        // The fragment can save state when no view was ever created, leaving mapView null.
        if (mapView!=null) {
            mapView.saveMapState(outState);
        }
    }

    private PlaceSearchViewModel getSearchViewModel() {
        return searchViewModel;
    }

    private void setSearchActive (boolean searchActive) {
        this.searchActive=searchActive;
    }

    private boolean isSearchActive() {
        return searchActive;
    }

    /**
     * Clears the active flag first, so a SearchRunnable already posted or observing sees an
     * inactive search and returns. The results area is also hidden, the keyboard closed and focus
     * cleared.
     */
    private void clearSearch() {

        setSearchActive(false);

        searchEditText.setText("");

        clearButton.setVisibility(View.INVISIBLE);

        hideResults();

        KeyboardUtils.hideSoftInput(this, 0);
        searchEditText.clearFocus();
    }

    /**
     * Bound to the clear button while the bar shows "searching". It resets the pin tracker and
     * restores the normal search bar.
     */
    private void exitSearch() {

        getPinObserver().reset();

        resetSearchBar();

    }

    private StopTracker getPinObserver() {
        return pinObserver;
    }

    private MapCameraViewModel getAddressModel() {
        return addressViewModel;
    }

    @NonNull
    private TextView getDropDownTitle() {
        return dropDownTitle;
    }

    @NonNull
    private ImageButton getClearButton() {
        return clearButton;
    }

    private Handler getHandler() {
        return handler;
    }

    private StopTracker getNoopObserver() {
        return noopObserver;
    }

    /**
     * Returns the value it stored, so a call can be chained.
     */
    private SaveTarget setSaveMode (SaveTarget saveMode) {
        this.saveMode=saveMode;
        return saveMode;
    }

    /**
     * Shows the collapsed bottom sheet again, the same as the screen's idle state.
     */
    private void hideResults() {

        loadingIndicator.setVisibility(View.GONE);
        emptyIndicator.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);

        // Clearing the adapter in every state change keeps old results from showing when the list
        // becomes visible again.
        resultsAdapter.setItems(Optional.absent(),Optional.absent());

        showBottomSheet(bottomSheet);
    }

    /**
     * Swaps the clear button's action to exitSearch and disables typing. The watcher is detached
     * before the placeholder text is set, so the placeholder is not searched.
     */
    private void showSearching() {

        clearButton.setOnClickListener((v) -> exitSearch());
        clearButton.setVisibility(View.VISIBLE);

        searchEditText.setEnabled(false);
        searchIcon.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);

        removeSearchWatcher();
        searchEditText.setText(R.string.setHomeAndWork_appBar_searchBox_searching);

        searchEditText.clearFocus();
    }

    /**
     * Detaches the watcher while writing text, then puts the cursor at the end, shows the clear
     * button and reattaches the watcher.
     */
    private void fillSearchText(@NonNull Stop2 stop) {

        removeSearchWatcher();

        // Uses the first address part when it is non-empty, else the full address. A stop without
        // a place or address shows its name.
        if (stop.getPlace().isPresent() && stop.getPlace().get().getAddress().isPresent()) {

            String shortAddress = stop.getPlace().get().getFirstAddressPart().orNull();
            if (!TextUtils.isEmpty(shortAddress)) {
                searchEditText.setText(shortAddress);
            } else {
                searchEditText.setText(stop.getPlace().get().getAddress().get());
            }

        } else {

            searchEditText.setText(stop.getName());

        }
        searchEditText.setSelection(searchEditText.getText().toString().length());

        clearButton.setVisibility(View.VISIBLE);
        addSearchWatcher();

        searchEditText.clearFocus();
    }

    /**
     * Each of the three result states shows exactly one of the loading indicator, the empty
     * indicator and the list.
     */
    private void showLoading() {

        loadingIndicator.setVisibility(View.VISIBLE);
        emptyIndicator.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);

        resultsAdapter.setItems(Optional.absent(),Optional.absent());

        collapseBottomSheet(bottomSheet);
    }

    private void showEmptyResults() {

        loadingIndicator.setVisibility(View.GONE);
        emptyIndicator.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);

        resultsAdapter.setItems(Optional.absent(),Optional.absent());

        collapseBottomSheet(bottomSheet);
    }

    /**
     * Either list may be null and is passed to the adapter as absent. The sheet is hidden so the
     * list gets the full height.
     */
    private void showSearchResults(@Nullable List<Place> places,@Nullable List<Stop2> stops) {

        loadingIndicator.setVisibility(View.GONE);
        emptyIndicator.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);

        resultsAdapter.setItems(Optional.fromNullable(places),Optional.fromNullable(stops));

        hideBottomSheet(bottomSheet);
    }

    /**
     * The map's bottom margin equals the sheet's minimum height, so the collapsed sheet does not
     * cover the map. The margin is written directly into the layout params.
     */
    private void showBottomSheet(@NonNull CardView bottomSheet) {

        ((ConstraintLayout.LayoutParams)mapView.getLayoutParams()).bottomMargin=getResources().getDimensionPixelSize(R.dimen.setHomeAndWorkBottomSheetMinHeight);

        final BottomSheetBehavior<View> bottomSheetBehavior=getBottomSheetBehavior(bottomSheet);

        bottomSheetBehavior.setHideable(false);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

        bottomSheet.setVisibility(View.VISIBLE);
    }

    private void hideBottomSheet(@NonNull CardView bottomSheet) {

        ((ConstraintLayout.LayoutParams)mapView.getLayoutParams()).bottomMargin=0;

        final BottomSheetBehavior<View> bottomSheetBehavior=getBottomSheetBehavior(bottomSheet);

        // The behavior does not enter STATE_HIDDEN unless hideable is true, so this must be set
        // before the state change. showBottomSheet turns it back off.
        bottomSheetBehavior.setHideable(true);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

        bottomSheet.setVisibility(View.INVISIBLE);
    }

    /**
     * Unlike showBottomSheet, this leaves the map margin and hideable flag as they are.
     */
    private void collapseBottomSheet(@NonNull CardView bottomSheet) {

        final BottomSheetBehavior<View> bottomSheetBehavior=getBottomSheetBehavior(bottomSheet);

        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    @NonNull
    private BottomSheetBehavior getBottomSheetBehavior(@NonNull CardView bottomSheet) {
        // Requires the sheet to sit directly in a CoordinatorLayout with a BottomSheetBehavior
        // attached, or the casts fail.
        return (BottomSheetBehavior)((CoordinatorLayout.LayoutParams)bottomSheet.getLayoutParams()).getBehavior();
    }

    private View createDividerView() {
        View dividerView = new View(getContext());
        dividerView.setBackgroundResource(R.drawable.on_window_background_secondary_rounded_rect_drawable);

        // MATCH_PARENT and WRAP_CONTENT are replaced below by fixed sizes: four standard units
        // wide and half a unit tall, centred, with a standard bottom margin.
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp1.bottomMargin= getResources().getDimensionPixelSize(R.dimen.appWide_standard);
        lp1.gravity= Gravity.CENTER_HORIZONTAL;
        lp1.height= getResources().getDimensionPixelSize(R.dimen.appWide_standard_half);
        lp1.width= getResources().getDimensionPixelSize(R.dimen.appWide_standard_quadruple);
        dividerView.setLayoutParams(lp1);

        return dividerView;
    }

    /**
     * Runs one query after the typing delay. It captures the query text and the pin coordinate at
     * scheduling time, so later pin moves do not change it.
     */
    public final class SearchRunnable implements Runnable {

        @NonNull
        public final String query;

        @NonNull
        public final Optional<Coordinate> place;

        public SearchRunnable(@NonNull String query,@Nullable Coordinate savedPlace) {
            super() ;
            this.query=query ;
            this.place= Optional.fromNullable(savedPlace);
        }

        @Override
        public void run() {

            // A search posted before the fragment paused, or before clearSearch, is dropped
            // instead of being sent.
            if (!SetHomeAndWorkFragment.this.isResumed()) return ;

            if (!isSearchActive()) return ;

            // Observes with the fragment as lifecycle owner, and each emission is checked again
            // against the active flag, so clearing the search ignores late results.
            getSearchViewModel().search(query,place).observe(SetHomeAndWorkFragment.this,(optional) -> {

                // abort if there is no result
                if (!optional.isPresent()) return;

                // abort if the search is no longer active
                if (!isSearchActive()) return;

                RouteCombiner.CombinedRoute newRoute = optional.get();

                Endpoint start = newRoute.getEndpoint();
                SearchResult globalStatus = newRoute.getSearchResult();

                // Shows loading while either the endpoint or the overall search result is still in
                // progress or idle. It shows empty results only when both sides report empty, and
                // otherwise shows the endpoint's addresses together with the result's locations.
                if (start.getType()==Endpoint.STATUS_LOADING || start.getType()==Endpoint.TYPE_NAME || globalStatus.getStatus()==SearchResult.STATUS_LOADING || globalStatus.getStatus()==SearchResult.STATUS_IDLE) {
                    // results are not ready yet so show the loading state
                    showLoading();

                } else if (start.getType()==Endpoint.STATUS_EMPTY && globalStatus.getStatus()==SearchResult.STATUS_EMPTY) {
                    showEmptyResults();
                } else {

                    final List<Place> starts;
                    if (start.getAddresses().isPresent()) {
                        starts=start.getAddresses().get().asList();
                    } else {
                        starts=null;
                    }

                    // Results are shown only when the endpoint has addresses. Otherwise the
                    // current view is left unchanged.
                    if (start.getAddresses().isPresent()) {
                        showSearchResults(starts, globalStatus.getLocations());
                    }

                }

            });

        }

    }

    /**
     * Turns edits to the search box into delayed searches. It is attached and detached around
     * programmatic text changes by addSearchWatcher and removeSearchWatcher.
     */
    public class SearchTextWatcher implements TextWatcher {

        @Override
        public void afterTextChanged(Editable editable) {

            // Each keystroke cancels the pending search, so only text left unchanged for 1000 ms
            // is searched. Typing "cafe" quickly posts four runnables, but only the last one runs.
            getHandler().removeCallbacksAndMessages(null);

            // Only an empty box while a search is active takes the else branch and hides the
            // results. Every other edit schedules a search.
            if (!TextUtils.isEmpty(editable.toString()) || !isSearchActive()) {

                // Until setUpMap has run there is no pin tracker, so edits made before the map is
                // ready schedule nothing.
                if (getNoopObserver() == null) {
                    return ;
                } else {
                    // Searches near the pin's current coordinate when there is one, or with no
                    // location otherwise.
                    final Coordinate searchNear = getPinObserver().getLocation().orNull() ;

                    setSearchActive(true);

                    getClearButton().setVisibility(View.VISIBLE);

                    getHandler().postDelayed(new SearchRunnable(editable.toString(), searchNear), 1000);

                }

            } else {

                SetHomeAndWorkFragment.this.hideResults();

            }

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

    }

    /**
     * Dropdown entry for one SaveTarget. Its title and its action both use the generic "set"
     * format string filled with the target's name.
     */
    public final class DropdownItem implements DropdownMenu.MenuItem {

        @NonNull
        public final SaveTarget saveMode ;

        public DropdownItem (@NonNull SaveTarget saveMode) {
            super() ;
            this.saveMode = saveMode ;
        }

        @Override
        public String getTitle() {
            return String.format(getString(R.string.setHomeAndWork_appBar_dropdownMenu_setGeneric),SaveTarget.getName(saveMode)) ;
        }

        @Override
        public Runnable getAction() {
            // Choosing an entry changes only the title text and saveMode. The content description
            // set in onCreateView stays as it was.
            return () -> {
                final String dropDownTitleText=String.format(getString(R.string.setHomeAndWork_appBar_dropdownMenu_setGeneric),SaveTarget.getName(saveMode));
                getDropDownTitle().setText(dropDownTitleText);

                setSaveMode(saveMode);
            };
        }

    }

    /**
     * Names the target and kind of the place being saved, optionally with an existing stop. It is
     * passed between screens as a parcelable.
     */
    public static final class SaveTarget implements Parcelable {

        @NonNull
        public final String name ;

        @SaveModeDef
        public final int type ;

        @Nullable
        public final Stop2 place ;

        public SaveTarget (@NonNull String name,@SaveModeDef int type,@Nullable Stop2 place) {
            super () ;

            this.type = type ;
            this.name = name ;
            this.place = place ;
        }

        public static int getType (SaveTarget target) {
            return target.type ;
        }

        public static String getName (SaveTarget target) {
            return target.name ;
        }

        /**
         * Default home and work targets take their names from string resources and have no
         * existing stop.
         */
        public static SaveTarget createDefaultHome (@NonNull Context context) {
            final String name=context.getString(R.string.savedPlaceName_default_home) ;
            return new SaveTarget(name,SAVE_MODE_HOME,null) ;
        }

        public static SaveTarget createDefaultWork (@NonNull Context context) {
            final String name=context.getString(R.string.savedPlaceName_default_work) ;
            return new SaveTarget(name,SAVE_MODE_WORK,null) ;
        }

        public static SaveTarget createCustom (@NonNull String name) {
            return new SaveTarget(name,SAVE_MODE_CUSTOM,null) ;
        }

        /**
         * Maps the stop's type to a save mode: home to SAVE_MODE_HOME, work to SAVE_MODE_WORK, and
         * any other type to SAVE_MODE_CUSTOM. The stop's name and the stop itself are kept.
         */
        public static SaveTarget fromPlace (@NonNull Stop2 place) {

            if (place.getType()==Stop2.TYPE_HOME) {
                return new SaveTarget(place.getName(),SAVE_MODE_HOME,place) ;
            } else if (place.getType()==Stop2.TYPE_WORK) {
                return new SaveTarget(place.getName(),SAVE_MODE_WORK,place) ;
            } else {
                return new SaveTarget(place.getName(),SAVE_MODE_CUSTOM,place) ;
            }

        }

        /**
         * Reads fields in the order writeToParcel writes them: name, type, then place. A null name
         * throws here.
         */
        public SaveTarget (Parcel in) {
            super() ;
            name = Objects.requireNonNull(in.readString()) ;
            type = in.readInt() ;
            place = in.readParcelable(Stop2.class.getClassLoader()) ;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order must stay in step with the Parcel constructor, or the fields are
            // read back wrong.
            dest.writeString(name) ;
            dest.writeInt(type) ;
            dest.writeParcelable(place,flags) ;
        }

        public static final Creator<SaveTarget> CREATOR=new Creator<SaveTarget>() {

            @Override
            public SaveTarget createFromParcel (Parcel parcel) {
                return new SaveTarget(parcel) ;
            }

            @Override
            public SaveTarget[] newArray (int size) {
                return new SaveTarget[size] ;
            }

        } ;

        /**
         * Uses the same key that onCreateView reads, so the returned bundle can be passed directly
         * as this fragment's arguments.
         */
        public Bundle toBundle () {
            Bundle bundle=new Bundle() ;
            bundle.putParcelable(SetHomeAndWorkFragment.EXTRA_SAVE_MODE,this) ;
            return bundle ;
        }

    }

}
