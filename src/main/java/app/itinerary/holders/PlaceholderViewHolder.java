/*
 * Provides an empty spacer row whose height comes from the bound item's index.
 * createPlaceholderView builds a FrameLayout holding one child view that carries a tag and is
 * hidden from accessibility. The view constructor finds that child by the tag, and bind sets its
 * layout height from the row.
 */
package app.itinerary.holders;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import journey.list.Row;
import app.itinerary.legs.IndexItem;

/**
 * A {@link ItemViewHolder} holding an empty view whose height is set from the bound item.
 */
public final class PlaceholderViewHolder extends ItemViewHolder<IndexItem>
{
    public static final String PLACEHOLDER_TAG = "placeHolderView";

    public View placeholderView;

    public PlaceholderViewHolder(@NonNull View itemView)
    {
        super(itemView);
        // This only finds the child when the root holds a view tagged with the same string, as the
        // one built by createPlaceholderView does; otherwise the field is null.
        placeholderView = itemView.findViewWithTag(PLACEHOLDER_TAG);
    }

    public PlaceholderViewHolder(@NonNull ViewGroup parent)
    {
        this(createPlaceholderView(parent));
    }

    public static View createPlaceholderView(@NonNull ViewGroup parent)
    {
        Context context = parent.getContext();
        FrameLayout placeholderLayout = new FrameLayout(context);

        // Width and height start as wrap content; bind overwrites only the height.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        View placeholderView = new View(context);
        // The spacer has no content, so it is kept out of the accessibility tree and has no
        // description.
        placeholderView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        placeholderView.setContentDescription(null);
        placeholderView.setTag(PLACEHOLDER_TAG);
        placeholderView.setLayoutParams(params);
        placeholderLayout.addView(placeholderView);

        return placeholderLayout;
    }

    @Override
    public void bind(@NonNull Row<IndexItem> row, boolean hasDestinationStop)
    {
        // Set the height of the placeholder.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)placeholderView.getLayoutParams();
        // The index is used directly as a height in pixels: an index of 48 makes the spacer 48
        // pixels tall.
        params.height = row.getItem().getIndex();
        // Setting the params back makes the view request a new layout with the new height.
        placeholderView.setLayoutParams(params);

        placeholderView.invalidate();
    }
}
