package app.ui.touch;

import android.graphics.Point;
import android.graphics.Rect;
import android.util.SparseArray;

import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import com.google.common.base.Optional;

import java.lang.ref.WeakReference;

/**
 * An abstract class for adapters that keep weak references to their bound
 * {@link TouchDelegateHolder}s, so that the touch areas of items that may or
 * may not be present at a given moment can be looked up by position.
 * <p>
 * External classes can detect items being bound using {@link #listener}.
 */
public abstract class TouchDelegateAdapter<T extends TouchDelegateHolder>
        extends RecyclerView.Adapter<T> {

    /**
     * The map of {@link WeakReference <TouchDelegateHolder>} to maintain
     * access to the currently visible views.
     */
    public final SparseArray<WeakReference<TouchDelegateHolder>> viewRefs =
            new SparseArray<>();

    /**
     * Listener for bound cells.
     */
    @Nullable
    public OnItemBoundListener listener;

    /**
     * Interface for objects that can listen for items being bound.
     */
    public interface OnItemBoundListener {

        /**
         * Method invoked when an item is bound.
         *
         * @param position the index that has been bound
         */
        void onItemBound(final int position);
    }

    /**
     * Set the listener for this adapter. Can be <code>null</code>.
     *
     * @param listener the listener to notify on item being bound
     */
    public void setListener(@Nullable final OnItemBoundListener listener) {
        this.listener = listener;
    }

    /**
     * Gets the global visible bounds of the touch area for the given
     * item at the provided index.
     *
     * @param position the index to find touchable bounds for
     * @return the touchable bounds of the given item
     */
    public final Optional<Rect> getBounds(int position) {
        // The result is absent when no holder has been bound at this position, or when that holder
        // has been garbage collected.
        final WeakReference<TouchDelegateHolder> holderRef = viewRefs.get(position);
        if (holderRef != null) {
            final TouchDelegateHolder holder = holderRef.get();
            if (holder != null) {
                // The Rect is returned even when the touch area is off screen. getVisibleRegion
                // returns absent in that case.
                return Optional.of(holder.getVisibleRect());
            }
        }
        return Optional.absent();
    }

    /**
     * Get the visible rect for the cell at a given position.
     *
     * @param position the index to find the visible region for
     * @return the visible region for the touch delegation holder
     */
    public final Optional<Pair<Rect, Point>> getVisibleRegion(final int position) {
        final WeakReference<TouchDelegateHolder> holderRef = viewRefs.get(position);
        if (holderRef != null) {
            final TouchDelegateHolder holder = holderRef.get();
            if (holder != null) {
                // The result is absent when the touch area has no visible part.
                return holder.getVisibleRectAndPoint();
            }
        }
        return Optional.absent();
    }

    @Override
    public void onBindViewHolder(@NonNull T holder, int position) {
        // The reference is stored before the listener runs, so the listener can call getBounds(position)
        // and find this holder. Subclasses that override this must call super.
        for (int j = viewRefs.size() - 1; j >= 0; j--) {
            if (viewRefs.valueAt(j).get() == holder) {
                viewRefs.removeAt(j);
            }
        }
        viewRefs.put(position, new WeakReference<>(holder));
        // The local copy keeps the null check and the call on the same object, even if the field
        // changes in between.
        OnItemBoundListener listener = this.listener;
        if (listener != null) {
            listener.onItemBound(position);
        }
    }

}
