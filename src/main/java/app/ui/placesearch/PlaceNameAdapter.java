/*
 * RecyclerView adapter that shows search results and saved places in one list, with places first
 * and saved places after them. Each entry is wrapped in a ListItem subclass that supplies a title,
 * a subtitle and an icon. The adapter picks a top, middle or bottom row layout by position, binds
 * the item, and forwards taps to a Listener with the wrapped item. setItems replaces the whole
 * list and refreshes every row.
 */
package app.ui.placesearch;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.location.Place;
import app.location.Stop2;

import com.google.common.base.Optional;
import com.pellerex.algoa.R;

import java.util.ArrayList;
import java.util.List;

public final class PlaceNameAdapter extends RecyclerView.Adapter<PlaceNameAdapter.ItemViewHolder>
{
    /**
     * Row contents shared by both entry kinds; the view holders read only these three values.
     */
    public abstract static class ListItem
    {
        public abstract @Nullable String getTitle();
        public abstract @Nullable String getSubtitle();
        public abstract @DrawableRes int getIconRes();
    }

    public static final class PlaceItem extends ListItem
    {
        public final @NonNull Place place;

        public PlaceItem(@NonNull final Place place)
        {
            super();

            this.place = place;
        }

        @Override
        public @NonNull String getTitle()
        {
            return place.getDisplayName();
        }

        /**
         * Null when the place has no address, which leaves the subtitle empty.
         */
        @Override
        public @Nullable String getSubtitle()
        {
            return place.getAddress().orNull();
        }


        @Override
        public @DrawableRes int getIconRes()
        {
            return R.drawable.ic_baseline_location_on_24px;
        }

        public @NonNull Place getPlace()
        {
            return place;
        }
    }

    public static final class SavedPlaceItem extends ListItem
    {
        public final @NonNull Stop2 savedPlace;

        public SavedPlaceItem(@NonNull final Stop2 savedPlace)
        {
            super();

            this.savedPlace = savedPlace;
        }

        /**
         * Uses the label when it is neither null nor empty, otherwise the name; TextUtils.isEmpty
         * covers both null and "".
         */
        @Override
        public @Nullable String getTitle()
        {
            return !TextUtils.isEmpty(this.savedPlace.getLabel().orNull()) ? this.savedPlace.getLabel().orNull() : this.savedPlace.getName();
        }

        /**
         * Null when the saved place has no linked place or that place has no address.
         */
        @Override
        public @Nullable String getSubtitle()
        {
            final Place p = this.savedPlace.getPlace().orNull();
            if(p == null) return null;
            return p.getAddress().orNull();
        }

        @Override
        @DrawableRes
        public int getIconRes()
        {
            // Work, home and bookmark types get their own icons; every other type gets the clock
            // icon.
            if(savedPlace.getType() == Stop2.TYPE_WORK)
            {
                return R.drawable.ic_baseline_work_24px;
            }
            else if(savedPlace.getType() == Stop2.TYPE_HOME)
            {
                return R.drawable.ic_baseline_home_24px;
            }
            else if(savedPlace.getType() == Stop2.TYPE_BOOKMARK)
            {
                return R.drawable.ic_baseline_bookmark_24px;
            }
            else
            {
                return R.drawable.ic_baseline_access_time_24px;
            }
        }

        public @NonNull Stop2 getSavedPlace()
        {
            return savedPlace;
        }
    }

    /**
     * Positions map directly onto this list: places first, then saved places, in the order
     * setItems appends them.
     */
    public final @NonNull List<ListItem> items;
    /**
     * Read at tap time rather than at bind time, so a listener set after binding still receives
     * taps.
     */
    public @Nullable Listener listener;

    public PlaceNameAdapter()
    {
        super();

        items = new ArrayList<>();
    }

    public void setListener(@Nullable final Listener listener)
    {
        this.listener = listener;
    }

    public void setItems(@NonNull final Optional<List<Place>> placeList, @NonNull final Optional<List<Stop2>> saved)
    {
        // Clearing first means an absent or empty Optional leaves no entries of that kind, and
        // both absent empties the list. notifyDataSetChanged rebinds every row, which also
        // recomputes which rows get the top and bottom layouts after the count changes.
        items.clear();

        if(placeList.isPresent())
        {
            if (placeList.get().size() > 0)
            {
                for (Place p : placeList.get())
                {
                    items.add(new PlaceItem(p));
                }
            }
        }

        if(saved.isPresent())
        {
            if (saved.get().size() > 0)
            {
                for (Stop2 s : saved.get())
                {
                    items.add(new SavedPlaceItem(s));
                }
            }
        }

        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(final int position)
    {
        // The layout resource id doubles as the view type. Position 0 is checked first, so a
        // single item gets the top layout, two items get top then bottom, and every row between
        // gets the middle layout.
        if(position == 0)
        {
            return TopViewHolder.LAYOUT_ID;
        }
        else if(position == items.size() - 1)
        {
            return BottomViewHolder.LAYOUT_ID;
        }
        else
        {
            return MiddleViewHolder.LAYOUT_ID;
        }
    }

    @Override
    public @NonNull ItemViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType)
    {
        // Maps each type from getItemViewType back to its layout and holder; any other type
        // throws.
        if(viewType == TopViewHolder.LAYOUT_ID)
        {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tofrom_place_name_search_top_item_view, parent, false);
            return new TopViewHolder(view);
        }
        else if(viewType == MiddleViewHolder.LAYOUT_ID)
        {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tofrom_place_name_search_middle_item_view, parent, false);
            return new MiddleViewHolder(view);
        }
        else if(viewType == BottomViewHolder.LAYOUT_ID)
        {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tofrom_place_name_search_bottom_item_view, parent, false);
            return new BottomViewHolder(view);
        }
        else
        {
            throw new RuntimeException("Invalid item type encountered!");
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final ItemViewHolder holder, final int position)
    {
        // The item is captured for the click lambda, so a tap reports the entry bound at this
        // position. The lambda is replaced on each bind, so a reused holder never reports its
        // previous entry.
        final ListItem item = items.get(position);
        holder.bind(items.get(position));
        holder.setClickListener(view -> {
            if(listener != null)
            {
                // SavedPlaceItem and PlaceItem are separate subclasses, so the order of these
                // checks does not change the result.
                if(item instanceof SavedPlaceItem)
                {
                    listener.onSavedPlaceSelected((SavedPlaceItem) item);
                }
                else if(item instanceof PlaceItem)
                {
                    listener.onPlaceSelected((PlaceItem) item);
                }
            }
        });
    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }

    public interface Listener
    {
        void onPlaceSelected(@NonNull PlaceItem place);
        void onSavedPlaceSelected(@NonNull SavedPlaceItem savedPlace);
    }

    /**
     * Registers itself as the row's click handler once, in the constructor, and forwards to
     * whatever clickListener the latest bind installed; with none set, taps do nothing.
     */
    public abstract static class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        public ImageView imageView;
        public TextView titleView;
        public TextView subtitleView;

        public @Nullable View.OnClickListener clickListener;

        public ItemViewHolder(@NonNull final View itemView)
        {
            super(itemView);

            itemView.setOnClickListener(this);
        }

        public void setClickListener(final View.OnClickListener listener)
        {
            this.clickListener = listener;
        }

        @Override
        public void onClick(final View view)
        {
            if(clickListener != null)
            {
                clickListener.onClick(view);
            }
        }

        public abstract void bind(ListItem item);
    }

    public static final class TopViewHolder extends ItemViewHolder
    {
        /**
         * Serves both as the layout to inflate and as the view type; the three holders differ only
         * in the view ids they look up.
         */
        public static final int LAYOUT_ID = R.layout.tofrom_place_name_search_top_item_view;

        public TopViewHolder(@NonNull final View itemView)
        {
            super(itemView);

            imageView = itemView.findViewById(R.id.toFromSelectionItem_placeNameSearchTop_imageView);
            titleView = itemView.findViewById(R.id.toFromSelectionItem_placeNameSearchTop_titleTextView);
            subtitleView = itemView.findViewById(R.id.toFromSelectionItem_placeNameSearchTop_subtitleTextView);
        }

        @Override
        public void bind(final ListItem item)
        {
            imageView.setImageResource(item.getIconRes());
            titleView.setText(item.getTitle());
            subtitleView.setText(item.getSubtitle());
        }
    }

    public static final class MiddleViewHolder extends ItemViewHolder
    {
        public static final int LAYOUT_ID = R.layout.tofrom_place_name_search_middle_item_view;

        public MiddleViewHolder(@NonNull final View itemView)
        {
            super(itemView);

            imageView = itemView.findViewById(R.id.toFromSelectionItem_placeNameSearchMiddle_imageView);
            titleView = itemView.findViewById(R.id.toFromSelectionItem_placeNameSearchMiddle_titleTextView);
            subtitleView = itemView.findViewById(R.id.toFromSelectionItem_placeNameSearchMiddle_subtitleTextView);
        }

        @Override
        public void bind(final ListItem item)
        {
            imageView.setImageResource(item.getIconRes());
            titleView.setText(item.getTitle());
            subtitleView.setText(item.getSubtitle());
        }
    }

    public static final class BottomViewHolder extends ItemViewHolder
    {
        public static final int LAYOUT_ID = R.layout.tofrom_place_name_search_bottom_item_view;

        public BottomViewHolder(@NonNull final View itemView)
        {
            super(itemView);

            imageView = itemView.findViewById(R.id.toFromSelectionItem_placeNameSearchBottom_imageView);
            titleView = itemView.findViewById(R.id.toFromSelectionItem_placeNameSearchBottom_titleTextView);
            subtitleView = itemView.findViewById(R.id.toFromSelectionItem_placeNameSearchBottom_subtitleTextView);
        }

        @Override
        public void bind(final ListItem item)
        {
            imageView.setImageResource(item.getIconRes());
            titleView.setText(item.getTitle());
            subtitleView.setText(item.getSubtitle());
        }
    }
}
