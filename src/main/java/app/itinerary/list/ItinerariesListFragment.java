/*
 * Shows the itineraries found for a journey as a vertical list with dividers, and opens the detail
 * screen for the itinerary the user taps. The view model is taken from the activity scope, so this
 * list shares it with every other fragment that asks the same activity for it. onCreateView builds
 * the list and its adapter. onContextAvailable observes the view model's itinerary results and
 * pushes each result into the adapter. It depends on both the view model and the adapter already
 * being assigned when that callback runs.
 */
package app.itinerary.list;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;
import androidx.lifecycle.LifecycleOwner;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.DividerItemDecoration;

import app.location.Stop2;
import app.location2.BaseLocationFragment;

import com.google.common.collect.ImmutableList;
import com.pellerex.algoa.R;
import com.pellerex.kobold.ui.itineraryDetail.ItineraryDetailsFragment;

import java.util.Objects;

import pellerex.transportapi.domain.Itinerary;
import app.analytics.ButtonClickEventBuilder;

public final class ItinerariesListFragment
    extends BaseLocationFragment
{
  public static final String TAG = ItinerariesListFragment.class.getName();

  /**
   * Activity-scoped; assigned in onFragmentReady.
   */
  public ItinerariesViewModel viewModel;
  /**
   * Created anew in each onCreateView and fed by the observer.
   */
  public ItineraryListAdapter adapter;

  public static ItinerariesListFragment newInstance()
  {
    return new ItinerariesListFragment();
  }

  @Override
  public void onFragmentReady(@NonNull androidx.fragment.app.FragmentActivity activity, @Nullable Bundle savedInstanceState)
  {
    // Asking the activity for the provider returns the same instance on later calls while that
    // activity lives.
    viewModel = ViewModelProviders.of(activity).get(ItinerariesViewModel.class);
  }

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
  {
    View view = inflater.inflate(R.layout.fragment_itineraries_list, container, false);

    RecyclerView recyclerView = view.findViewById(R.id.itinerariesList_recyclerView);
    final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

    recyclerView.setLayoutManager(layoutManager);

    // A fresh adapter per view creation starts empty until the observer delivers a result.
    this.adapter = new ItineraryListAdapter();
    recyclerView.setAdapter(adapter);

    final DividerItemDecoration decoration =
        new DividerItemDecoration(recyclerView.getContext(), layoutManager.getOrientation());
    recyclerView.addItemDecoration(decoration);

    return view;
  }

  @Override
  public void onContextAvailable(@NonNull Context context, @NonNull LifecycleOwner owner)
  {
    // Each emission replaces the adapter's contents and click listener; an absent result, an empty
    // result or absent itinerary data all clear the list.
    viewModel.getItineraries().observe(owner, result -> {

      boolean hasItineraries = result.isPresent() &&
              !result.get().hasNoItineraries();

      if (!hasItineraries) {
        adapter.clear();
        return;
      }

      if(!result.get().getItineraries().isPresent()) {
        adapter.clear();
        return;
      }

      ImmutableList<Itinerary> itineraries =
          result.get().getItineraries().get();

      adapter.setItineraries(itineraries);

      // The route's start and end are captured for the click listener; a result whose route has no
      // start or end throws here.
      final Stop2 start =
          Objects.requireNonNull(result.get().getRoute().getStartOrNull());

      final Stop2 end =
          Objects.requireNonNull(result.get().getRoute().getEndOrNull());

      // The listener is rebuilt on every emission, so a tap passes the start and end of the latest
      // result.
      adapter.setItineraryClickListener(
          (itinerary, i) -> {

            track(ButtonClickEventBuilder.create(context)
                    .named("View Itinerary Detail")
                    .onResource(R.string.nav_label_journey_results));

            Bundle arguments =
                ItineraryDetailsFragment.createArguments(itinerary, start, end);
            // The fragment's view must still exist when a row is tapped, or requireNonNull throws.
            Navigation.findNavController(Objects.requireNonNull(getView())).navigate(R.id.nav_itineraryDetailsFragment, arguments);
          });
    });
  }
}
