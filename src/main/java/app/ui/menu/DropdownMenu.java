package app.ui.menu;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.crashlytics.android.Crashlytics;
import com.pellerex.algoa.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Wrapper around a dropdown list shown in a {@link PopupWindow}, handling the showing and
 * hiding of the window.
 * <p>
 * The list is a {@link RecyclerView} nested inside a {@link CardView}. A
 * {@link WindowManager.BadTokenException} thrown while showing the popup is logged
 * instead of crashing.
 *
 * @param <T> the type of DropdownMenu item in this menu
 */
public final class DropdownMenu<T extends DropdownMenu.MenuItem> {

    /**
     * Interface for items to be used in the DropdownMenu.
     */
    public interface MenuItem {

        /**
         * Get the title of the menu item.
         *
         * @return the title of this menu item
         */
        String getTitle();

        /**
         * Get the runnable to execute when an item is clicked.
         *
         * @return the runnable to execute when the menu item is pressed
         */
        Runnable getAction();
    }

    /**
     * Subclass that implements a {@link MenuAdapter} that invokes the menu item's set action
     * when clicked.
     */
    public class PopupAdapter extends MenuAdapter {

        /**
         * Constructor that takes a minimum width for each popup item.
         *
         * @param minWidth the minimum width for each dropdown menu item
         */
        public PopupAdapter(final int minWidth) {
            // The width passed here is a third of the anchor's width when built by show(); an
            // anchor not yet laid out gives 0.
            super(minWidth);
        }

        @Override
        public void onItemClick(final int position) {
            // The popup is dismissed before the action is posted, so the action never runs with
            // the menu still on screen.
            hide();
            // Posting to the main-thread handler runs the action on a later loop pass, after the
            // click callback has returned. The cast is needed because getItems returns a raw List.
            getHandler(DropdownMenu.this)
                    .post(((MenuItem) getItems(DropdownMenu.this).get(position)).getAction());
        }
    }

    /**
     * Base {@link RecyclerView.Adapter} to handle basic dropdown menu creation
     * and interaction.
     */
    public abstract class MenuAdapter<S extends T>
            extends RecyclerView.Adapter<MenuAdapter.MenuItemHolder> {

        /**
         * The list of items contained in this menu.
         */
        public List<S> items = new ArrayList<>();

        /**
         * The minimum width the each creatd menu item should be.
         */
        public final int minWidth;

        /**
         * Simple constructor.
         *
         * @param minWidth the minimum width for each dropdown menu item
         */
        public MenuAdapter(final int minWidth) {
            this.minWidth = minWidth;
        }

        /**
         * Set the items this adatper uses.
         *
         * @param items the items this adapter should use
         */
        public void setItems(@NonNull final List<S> items) {
            // The list is copied into this adapter's own list. Passing that same list here would
            // clear it before copying, leaving it empty.
            this.items.clear();
            // No change notification is sent. show() calls this before the list is first laid out,
            // so the first layout still sees the items.
            this.items.addAll(items);
        }

        @Override
        public void onBindViewHolder(@NonNull final MenuAdapter.MenuItemHolder holder, final int position) {
            // The position given here is the one the click listener reports later.
            holder.bind(this.items.get(position).getTitle(), position);
        }

        @NonNull
        @Override
        public MenuItemHolder onCreateViewHolder(
                @NonNull final ViewGroup parent,
                final int viewType) {

            // Rows are built in code. The holder finds the title only through the tag set below.
            LinearLayout v = new LinearLayout(parent.getContext());
            v.setOrientation(LinearLayout.HORIZONTAL);

            TextView titleView = new TextView(parent.getContext());
            // This tag must match the one looked up in the MenuItemHolder constructor, or
            // titleView there is null and bind throws.
            titleView.setTag("menu_item_title_text_view");
            titleView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            titleView.setAllCaps(true);
            titleView.setTypeface(null, Typeface.BOLD);
            titleView.setTextColor(
                    parent.getContext().getResources().getColor(
                            R.color.onWindowBackgroundColourPrimary
                    ));
            // getDimension returns pixels, but the one-argument setTextSize takes scaled pixels.
            // Dividing by density turns it back into units: 28px at density 2.0 is passed as 14.
            titleView.setTextSize(
                    parent.getContext()
                            .getResources()
                            .getDimension(R.dimen.textSize_subtitleTwo)
                            / parent.getContext().getResources().getDisplayMetrics().density
            );


            int minimumSpacing =
                    parent.getContext().getResources()
                            .getDimensionPixelSize(R.dimen.appWide_standard);
            int halfSpacing =
                    parent.getContext().getResources()
                            .getDimensionPixelSize(R.dimen.appWide_standard_half);

            // Each row's total height is double the standard spacing plus a half spacing above and
            // below.
            LinearLayout.LayoutParams titleViewLayoutParameters =
                    new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            parent.getResources()
                                    .getDimensionPixelSize(R.dimen.appWide_standard_double)
                    );
            titleViewLayoutParameters.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
            titleViewLayoutParameters.setMargins(
                    minimumSpacing,
                    halfSpacing,
                    minimumSpacing,
                    halfSpacing);
            titleView.setLayoutParams(titleViewLayoutParameters);
            // The minimum width comes from the adapter, so rows are at least that wide even for
            // short titles.
            titleView.setMinWidth(minWidth);
            v.addView(titleView);

            return new MenuItemHolder(v);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * onItemClick invoked when one of the menu items is clicked.
         *
         * @param position the index of the menu item that was clicked
         */
        public abstract void onItemClick(final int position);

        /**
         * {@link RecyclerView.ViewHolder} that handles the holding
         * of the {@link TextView} for a menu item.
         */
        public class MenuItemHolder extends RecyclerView.ViewHolder {

            /**
             * The title view for this holder.
             */
            public TextView titleView;

            /**
             * Simple constructor that takes the created view.
             *
             * @param itemView the view that was created for the menu item
             */
            public MenuItemHolder(@NonNull final View itemView) {
                super(itemView);
                this.titleView =
                        (TextView) itemView.findViewWithTag("menu_item_title_text_view");
            }

            /**
             * Bind this holder with the relevant data from the menu item.
             *
             * @param title    the title of the menu item
             * @param position the position of the item in the menu
             */
            public void bind(@NonNull final String title, final int position) {
                titleView.setText(title);
                // Holders are recycled, so the listener is replaced on every bind. It captures the
                // position from that bind.
                titleView.setOnClickListener((view) -> {onItemClick(position);});
            }
        }
    }

    /**
     * the {@link List} of items contained in this dropdown menu.
     */
    public final List<T> items;

    /**
     * The popup window for this dropdown menu.
     */
    @Nullable
    public PopupWindow popup;

    /**
     * The context in which this dropdown menu was created.
     */
    public final Context context;

    /**
     * Main thread handler on which item actions are posted.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The anchor used for this dropdown menu.
     */
    public final View anchor;

    /**
     * Constructor that bundles up the items that will be used
     * in this menu.
     *
     * @param anchor the view whose context and width are used by this menu
     * @param items  the items that will be used in this menu
     */
    public DropdownMenu(@NonNull final View anchor, final List<T> items) {
        this.anchor = anchor;
        this.context = anchor.getContext();
        // This is a read-only view over the caller's list, not a copy. Later changes the caller
        // makes to that list show through here.
        this.items = Collections.unmodifiableList(items);
    }

    /**
     * Get the items of the given menu.
     */
    public static List getItems(DropdownMenu menu) {
        return menu.items;
    }

    /**
     * Get the main thread handler of the given menu.
     */
    public static Handler getHandler(DropdownMenu menu) {
        return menu.handler;
    }

    /**
     * Display this dropdown menu.
     *
     * @param anchor the view used to display this dropdown menu
     */
    public void show(@NonNull final View anchor) {

        // Calling show() while the popup is showing does nothing. A popup that exists but is not
        // showing is dropped and built again.
        if (popup != null) {
            if (popup.isShowing()) return;
            dismissPopup();
        }

        // The card's margins sit inside this outer frame, so the window is the card plus
        // standardSpacing on every side.
        FrameLayout content = new FrameLayout(context);
        CardView contentWrapper = new CardView(context);
        FrameLayout.LayoutParams contentWrapperLayoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        int standardSpacing =
                context.getResources()
                        .getDimensionPixelSize(R.dimen.appWide_standard);
        contentWrapperLayoutParams.setMargins(
                standardSpacing,
                standardSpacing,
                standardSpacing,
                standardSpacing
        );
        contentWrapper.setLayoutParams(contentWrapperLayoutParams);

        contentWrapper.setBackgroundColor(
                context.getResources().getColor(R.color.windowBackgroundColour)
        );

        // View.setElevation exists only from API 21.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            contentWrapper.setElevation(
                    context.getResources().getDimensionPixelSize(R.dimen.appWide_toolbar_elevation)
            );
        }

        content.addView(contentWrapper);

        DropdownList dropdownList = new DropdownList(context);
        dropdownList.setLayoutParams(
                new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                )
        );
        contentWrapper.addView(dropdownList);

        // The width comes from the anchor given to the constructor. Attachment and placement use
        // the anchor passed to this method. Example: a 900px-wide anchor gives rows at least 300px
        // wide.
        MenuAdapter adapter = new PopupAdapter(this.anchor.getWidth() / 3);
        dropdownList.setAdapter(adapter);
        adapter.setItems(items);

        // The last argument makes the popup focusable, so it receives key events such as back.
        popup = new PopupWindow(
                content,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                true
        );
        popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);

        // showAsDropDown needs the anchor's window token. If the anchor is detached, the popup is
        // built but not shown, and the next show() rebuilds it.
        if (isAttached(anchor)) {
            try {
                popup.showAsDropDown(anchor);
            } catch (WindowManager.BadTokenException e) {
                Crashlytics.logException(e);
            }
        }

    }

    /**
     * Dismiss the popup for this dropdown menu.
     */
    private void dismissPopup() {

        // Calling this again, or before any show(), does nothing.
        if (popup == null) return;

        if (popup.isShowing())
            popup.dismiss();

        // Clearing the field makes isShowing() false and makes the next show() build a fresh
        // window.
        popup = null;

    }

    /**
     * returns true if the popup is showing.
     */
    public boolean isShowing() {
        return popup != null && popup.isShowing();
    }

    /**
     * returns true if the view is attached to a window.
     */
    public static boolean isAttached(@NonNull final View view) {
        // The token is null until the view is attached to a window and again after it is detached.
        return view.getWindowToken() != null;
    }

    /**
     * Hide this dropdown menu.
     */
    public void hide() {
        dismissPopup();
    }

    /**
     * Subclass of {@link RecyclerView} that sets the layout manager to a vertical
     * {@link LinearLayoutManager} and can limit its measured size.
     */
    public static class DropdownList extends RecyclerView {

        /**
         * the maximum allowable width for this recyclerview.
         */
        public int maxWidth = 0;

        /**
         * the maximum allowable height for this recyclerview.
         */
        public int maxHeight = 0;

        /**
         * constructor that takes a non-null context.
         *
         * @param context the non-null context in which this recycler view is created
         */
        public DropdownList(@NonNull final Context context) {
            super(context);
            // Every constructor sets the layout manager, so the list is never left without one.
            this.initLayout();
        }

        /**
         * set the maximum allowable width for this recyclerview.
         *
         * @param maxWidth the maximum allowable width for this recyclerview.
         */
        public void setMaxWidth(final int maxWidth) {
            this.maxWidth = maxWidth;
        }

        /**
         * set the maximum allowable height for this recyclerview.
         *
         * @param maxHeight the maximum allowable height for this recyclerview.
         */
        public void setMaxHeight(final int maxHeight) {
            this.maxHeight = maxHeight;
        }

        @Override
        public void onMeasure(final int widthSpec, final int heightSpec) {

            // A cap of 0 or less leaves the parent's spec unchanged. Otherwise the size is limited
            // with AT_MOST, so a smaller size is still allowed. show() leaves both caps at 0.
            final int newWidthSpec = maxWidth > 0
                    ? MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST)
                    : widthSpec;
            final int newHeightMeasureSpec = maxHeight > 0
                    ? MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST)
                    : heightSpec;

            super.onMeasure(newWidthSpec, newHeightMeasureSpec);

        }

        /**
         * {@inheritDoc RecyclerView#RecyclerView(Context, AttributeSet)}
         */
        public DropdownList(
                @NonNull final Context contex,
                @Nullable final AttributeSet attributeSet
        ) {
            super(contex, attributeSet);
            this.initLayout();
        }

        /**
         * {@inheritDoc RecyclerView#RecyclerView(Context, AttributeSet, int)}
         */
        public DropdownList(
                @NonNull final Context context,
                @Nullable final AttributeSet attrs,
                final int defStyle
        ) {
            super(context, attrs, defStyle);
            this.initLayout();
        }

        /**
         * Set the layout manager used for this recycler view.
         */
        private void initLayout() {
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            layoutManager.setOrientation(VERTICAL);
            setLayoutManager(layoutManager);
        }
    }
}
