package app.ui.touch;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;

import com.google.common.base.Optional;
import com.pellerex.algoa.R;

/**
 * A {@link RecyclerView.ViewHolder} which wraps a given view
 * in a view container which provides a touch area
 * called {@link #touchArea}.
 */
public abstract class TouchDelegateHolder extends RecyclerView.ViewHolder {

    /**
     * The layout that should be used as the container in which
     * the TouchDelegateHolder should be contained.
     */
    public static final int ITEM_LAYOUT = R.layout.touch_delegation_item_container_layout;

    /**
     * The touch area for this view holder.
     */
    public View touchArea;

    /**
     * The container for the real content of this view holder.
     */
    public FrameLayout contentContainer;

    /**
     * Simple constructor that takes a parent and a layout id
     * to be inflated inside of the standard touch delegation
     * item container layout
     *
     * @param parent           the view group this holder will belong too
     * @param contentLayoutRes the content layout resource id for this holder
     */
    public TouchDelegateHolder(
            @NonNull final ViewGroup parent,
            int contentLayoutRes
    ) {
        // The parent supplies layout params, but attachToRoot is false because RecyclerView
        // attaches item views itself.
        this(LayoutInflater.from(parent.getContext())
                .inflate(ITEM_LAYOUT, parent, false), contentLayoutRes);
    }

    /**
     * Get the global visible rectangle
     *
     * @return the global visible rectangle for the touch area on the screen
     */
    public final Rect getVisibleRect() {
        Rect r = new Rect(0, 0, 0, 0);
        // The boolean result is ignored. When nothing is visible, the Rect is still returned as
        // filled in by that call.
        touchArea.getGlobalVisibleRect(r);
        return r;
    }

    /**
     * Return the global visible rect and the point of the offset.
     *
     * @return the global visible rectangle and point of offset for the touch area on the screen
     */
    public final Optional<Pair<Rect, Point>> getVisibleRectAndPoint() {
        Rect r = new Rect(0, 0, 0, 0);
        Point p = new Point();
        // The call returns false when no part of the touch area is visible. p is the global
        // position of the view's top-left corner. Example: a fully visible view at left 40, top
        // 100 gives p = (40, 100).
        if (touchArea.getGlobalVisibleRect(r, p)) {
            return Optional.of(Pair.create(r, p));
        } else {
            return Optional.absent();
        }
    }

    /**
     * Called when the content has been inflated and added to
     * the {@link #contentContainer}.
     *
     * @param contentLayout the inflated content layout
     */
    public abstract void onContentInflated(@NonNull final View contentLayout);

    /**
     * Simple constructor that takes a {@link View} to be used
     * as the container for this delegate, along with
     * the layout of the content for this holder.
     *
     * @param touchDelegationAreaContainer the container used as the touch delegation area
     * @param contentLayoutRes             the actual content for this holder
     */
    public TouchDelegateHolder(
            @NonNull final View touchDelegationAreaContainer,
            int contentLayoutRes) {
        super(touchDelegationAreaContainer);
        // The passed view must contain both ids. Otherwise a field is null, and the cast or
        // addView below fails.
        touchArea = touchDelegationAreaContainer.findViewById(R.id.touchDelegationArea);
        contentContainer = (FrameLayout) touchDelegationAreaContainer.findViewById(R.id.contentContainer);
        // Inflating with a null root drops the layout's own params, so they are set explicitly
        // below: full width, wrapped height.
        View contentLayout =
                LayoutInflater.from(touchDelegationAreaContainer.getContext())
                        .inflate(contentLayoutRes, null, false);
        contentLayout.setLayoutParams(
                new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                )
        );
        contentContainer.addView(contentLayout);
        // This runs inside the superclass constructor, before subclass field initializers. Values
        // it assigns to subclass fields that have initializers are overwritten.
        onContentInflated(contentLayout);
    }
}
