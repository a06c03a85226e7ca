/*
 * Shows a vertical list of report places and stops, passed in as a PlacesBundle through the
 * fragment arguments. newInstance stores the bundle, and onCreateView reads it back, builds the
 * adapter and fills it. updatePlaces and setListener can be called at any time; before the view
 * exists, setListener only keeps the listener and updatePlaces does nothing. onCreateView applies
 * the stored listener once the adapter is created. Dragging the list hides the soft keyboard.
 */
package app.places.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;

import app.location2.BaseLocationFragment;
import app.map.KeyboardUtils;
import app.location.Place;
import app.location.Stop2;
import app.ui.placesearch.PlaceNameAdapter;

import com.google.common.base.Optional;
import com.pellerex.algoa.R;

import java.util.List;
import java.util.Objects;

public final class PlacesListFragment extends BaseLocationFragment {
    public static final String TAG = PlacesListFragment.class.getName();
    /**
     * Argument key shared by newInstance, which writes the bundle, and onCreateView, which reads
     * it back.
     */
    public static final String EXTRA_PLACES_BUNDLE = "extra_places_bundle";

    /**
     * Null until onCreateView runs, which is why updatePlaces and setListener check it before use.
     */
    public PlaceNameAdapter adapter;
    /**
     * Kept here so it can be handed to the adapter when the view is created later.
     */
    @Nullable
    public PlaceNameAdapter.Listener listener;

    public static PlacesListFragment newInstance(@NonNull PlacesBundle bundle) {
        PlacesListFragment fragment = new PlacesListFragment();

        Bundle args = new Bundle();
        args.putParcelable(EXTRA_PLACES_BUNDLE, bundle);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater li, @Nullable ViewGroup vg, @Nullable Bundle savedInstanceState) {
        View v = li.inflate(R.layout.fragment_places_list, vg, false);

        RecyclerView rv = v.findViewById(R.id.placesList_recyclerView);

        LinearLayoutManager lm = new LinearLayoutManager(getContext());
        // vertical orientation
        lm.setOrientation(LinearLayoutManager.VERTICAL);
        rv.setLayoutManager(lm);

        adapter = new PlaceNameAdapter();
        rv.setAdapter(adapter);

        // can safely assume this wont return null
        Bundle arguments = requireArguments();
        // Throws NullPointerException if the fragment was created without the bundle argument, so
        // instances must come from newInstance.
        PlacesBundle bundle = Objects.requireNonNull(arguments.getParcelable(EXTRA_PLACES_BUNDLE));

        adapter.setItems(bundle.getReports(), bundle.getPlaces());
        adapter.setListener(listener);

        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // the user started dragging the list
                if (newState == 1) {
                    // can safely assume activity wont be null here.
                    KeyboardUtils.hideSoftInput(Objects.requireNonNull(getActivity()), 0);
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });


        return v;
    }

    /**
     * Replaces the adapter's items. Calls made before onCreateView are dropped, and the view then
     * shows the items from the original arguments instead.
     */
    public void updatePlaces(@NonNull Optional<List<Place>> reports, @NonNull Optional<List<Stop2>>
            places) {
        if (adapter != null) {
            adapter.setItems(reports, places);
        }
    }

    public void setListener(@Nullable PlaceNameAdapter.Listener listener) {
        this.listener = listener;

        if (adapter != null) {
            adapter.setListener(this.listener);
        }
    }

    /**
     * Neither lifecycle callback does any work in this fragment.
     */
    @Override
    public void onFragmentReady(@NonNull androidx.fragment.app.FragmentActivity parent, @Nullable Bundle bundle) {}

    @Override
    public void onContextAvailable(@NonNull Context context, @NonNull LifecycleOwner lifecycleOwner) {}
}
