/*
 * Shows the step-by-step walking directions for one walking leg, which createArguments places in
 * the arguments. onCreateView reads the leg, hands it to the directions list and sets up the
 * toolbar with up navigation. When the leg has a distance, the toolbar also shows that distance as
 * its subtitle. The two base-class hooks are left empty, since this screen uses no view models.
 */
package com.pellerex.kobold.ui.itineraryDetail;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import app.analytics.ButtonClickEventBuilder;
import app.location2.BaseLocationFragment;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.navigation.Navigation;

import com.pellerex.kobold.R;
import com.pellerex.kobold.views.WalkingTransitStepDirectionsListView;

import java.text.DecimalFormat;
import java.util.Objects;

import pellerex.transportapi.domain.WalkingLeg;

public class ItineraryDetailsWalkingDirectionsFragment extends BaseLocationFragment {
	public static final String TAG = ItineraryDetailsWalkingDirectionsFragment.class.getName();
	
	public static final String EXTRA_WALKING_LEG = "extra_walking_leg";
	
	/**
	 * Checks for null even though the parameter is annotated non-null, then stores the leg as a
	 * Serializable.
	 */
	public static Bundle createArguments(@NonNull WalkingLeg walkingLeg) {
		if (walkingLeg == null)
			throw new IllegalArgumentException("A walking leg must be provided!");
		
		Bundle fragmentArgs = new Bundle();
		fragmentArgs.putSerializable(EXTRA_WALKING_LEG, walkingLeg);
		return fragmentArgs;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_itinerary_details_walking_directions, container, false);
		
		directionsList = view.findViewById(R.id.walkingDirections_directionsList);
		// Throws if the arguments are missing or hold no leg.
		WalkingLeg walkingLeg = Objects.requireNonNull((WalkingLeg) Objects.requireNonNull(getArguments()).getSerializable(EXTRA_WALKING_LEG));
		directionsList.setData(walkingLeg);
		
		// Wire up the toolbar
		toolbar = view.findViewById(R.id.walkingDirections_toolbar);
		setNavigationIconTinted(toolbar, R.drawable.ic_baseline_arrow_back_24px, R.color.onPrimaryColorPrimary);
		toolbar.setNavigationOnClickListener(v -> {
			track(ButtonClickEventBuilder.create(v.getContext())
					                         .named("App Bar Up Navigation")
					                         .onResource(R.string.nav_label_walking_directions));
			
			Navigation.findNavController(view).popBackStack();
		});
		// The distance is optional and is rounded to whole metres before formatting. Without it,
		// the subtitle stays unset.
		if (walkingLeg.getDistance().isPresent())
			toolbar.setSubtitle(formatDistance(getResources(), (int) Math.round(walkingLeg.getDistance().get().getDistanceInMeters())));
		
		return view;
	}
	
	@Override
	public void onContextAvailable(@NonNull Context context, @NonNull LifecycleOwner lifecycleOwner) {}
	
	@Override
	public void onFragmentReady(@NonNull androidx.fragment.app.FragmentActivity activity, @Nullable Bundle savedInstanceState) {}
	
	// region Simple UI field declarations
	public WalkingTransitStepDirectionsListView directionsList;
	public Toolbar toolbar;
	// endregion
	
	public static String formatDistance(@NonNull Resources res, final int distance) {
		// Negative distances show as 0 metres. From 1000 metres up, the value is shown in
		// kilometres with at most one decimal, so 2000 gives "2" and 1500 gives "1.5". Below 1000
		// it shows whole metres, so 850 gives "850".
		final int distanceSafe = distance >= 0 ? distance : 0;
		if (distanceSafe >= 1000) {
			DecimalFormat df = new DecimalFormat("#.#");
			return res.getString(R.string.itineraryDetailsView_itineraryItemView_distanceKilometresShort, df.format(distanceSafe / 1000.0));
		} else {
			return res.getString(R.string.itineraryDetailsView_itineraryItemView_distanceMetresShort, String.valueOf(distanceSafe));
		}
	}
}
