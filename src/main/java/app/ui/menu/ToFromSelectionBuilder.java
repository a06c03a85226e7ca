/*
 * Builds the vertical list of tappable rows shown in a to/from location picker. A caller creates
 * the builder from a host view, chains add calls to append rows, then takes the finished
 * LinearLayout from getListLayout and places it in its own view hierarchy. Each public add method
 * inflates a row through a private create method and appends it to the open section if there is
 * one, otherwise straight to the root list. addSection opens an outlined section that takes every
 * later row until resetContainer or the next addSection. Home and work rows can carry an overflow
 * DropdownMenu anchored to the host view.
 */
package app.ui.menu;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import app.location.Stop2;
import app.ui.menu.DropdownMenu.MenuItem;

import com.pellerex.algoa.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Every method creates or changes views, so calls must happen on the thread that owns the host
 * view's hierarchy, which on Android is the main thread.
 */
public final class ToFromSelectionBuilder {
    /**
     * Taken from the host view, so inflated rows pick up that view's theme.
     */
    @NonNull
    public final Context context;

    /**
     * Host view. The code reads it for its context and passes it as the parent of each overflow
     * DropdownMenu, and never adds the built list to it.
     */
    @NonNull
    public final View parent;

    /**
     * Cached from context and used for every dimension, string and colour lookup below.
     */
    @NonNull
    public final Resources resources;

    /**
     * Root of everything built here. It holds sections, spacers and any rows added while no
     * section is open, and it stays detached until the caller adds it somewhere.
     */
    @NonNull
    public final LinearLayout listLayout;

    /**
     * Inflates every row with a null root, so the root element's XML layout params are dropped and
     * each row gets params from code or from the LinearLayout it is added to.
     */
    @NonNull
    public final LayoutInflater inflater;

    // Current section; items go straight into listLayout when null.
    @Nullable
    public LinearLayout container;

    /**
     * Only sets up the vertical root list; no rows exist until add calls are made, and the root is
     * not attached to parent.
     */
    public ToFromSelectionBuilder(@NonNull View parent) {
        this.parent = parent;

        context = parent.getContext();
        resources = context.getResources();
        listLayout = new LinearLayout(context);
        listLayout.setOrientation(LinearLayout.VERTICAL);

        inflater = LayoutInflater.from(context);
    }

    /**
     * Copies the varargs into a new ArrayList, so the result is a separate list and not a view of
     * the array. Calling it with no arguments gives an empty list, which hides the more-options
     * button on home and work rows.
     */
    public static List<? extends MenuItem> optionsOf(MenuItem... options) {
        return new ArrayList<>(Arrays.asList(options));
    }

    /**
     * Every add method below uses the same pattern: build a fresh row, append it to container when
     * a section is open or else to listLayout, then return this so calls can be chained.
     */
    public ToFromSelectionBuilder addMyLocationItem(@Nullable View.OnClickListener onClickListener) {
        if (container != null) {
            container.addView(createMyLocationItem(onClickListener));
        } else {
            listLayout.addView(createMyLocationItem(onClickListener));
        }
        return this;
    }

    /**
     * Appends the choose-from-map row under the same section rule as the other add methods.
     */
    public ToFromSelectionBuilder addMapItem(@Nullable View.OnClickListener onClickListener) {
        if (container != null) {
            container.addView(createMapItem(onClickListener));
        } else {
            listLayout.addView(createMapItem(onClickListener));
        }
        return this;
    }

    /**
     * Appends a row titled with the stop's name, with its address or coordinates as the subtitle
     * (see createRecentLocationItem).
     */
    public ToFromSelectionBuilder addRecentLocationItem(@NonNull Stop2 stop, @Nullable View.OnClickListener onClickListener) {
        if (container != null) {
            container.addView(createRecentLocationItem(stop, onClickListener));
        } else {
            listLayout.addView(createRecentLocationItem(stop, onClickListener));
        }
        return this;
    }

    /**
     * The variant without a stop builds the not-set home row, which shows the prompt subtitle and
     * no overflow menu.
     */
    public ToFromSelectionBuilder addHomeItem(@Nullable View.OnClickListener onClickListener, boolean showChevronIsPresent) {
        if (container != null) {
            container.addView(createHomeItem(onClickListener, showChevronIsPresent));
        } else {
            listLayout.addView(createHomeItem(onClickListener, showChevronIsPresent));
        }
        return this;
    }

    /**
     * Builds a set home row with an empty overflow list, so its more-options button is invisible.
     */
    public ToFromSelectionBuilder addHomeItem(@NonNull Stop2 stop, @Nullable View.OnClickListener onClickListener, boolean showChevronIsPresent) {
        if (container != null) {
            container.addView(createHomeItem(stop, onClickListener, showChevronIsPresent));
        } else {
            listLayout.addView(createHomeItem(stop, onClickListener, showChevronIsPresent));
        }
        return this;
    }

    /**
     * The given overflowMenuItems back the row's DropdownMenu, and the button that opens it is
     * shown only when the list is non-empty.
     */
    public ToFromSelectionBuilder addHomeItem(@NonNull Stop2 stop, @Nullable View.OnClickListener onClickListener, boolean showChevronIsPresent, @NonNull List<? extends MenuItem> overflowMenuItems) {
        if (container != null) {
            container.addView(createHomeItem(stop, onClickListener, showChevronIsPresent, overflowMenuItems));
        } else {
            listLayout.addView(createHomeItem(stop, onClickListener, showChevronIsPresent, overflowMenuItems));
        }
        return this;
    }

    /**
     * Work counterpart of the not-set home row.
     */
    public ToFromSelectionBuilder addWorkItem(@Nullable View.OnClickListener onClickListener, boolean showChevronIfPresent) {
        if (container != null) {
            container.addView(createWorkItem(onClickListener, showChevronIfPresent));
        } else {
            listLayout.addView(createWorkItem(onClickListener, showChevronIfPresent));
        }
        return this;
    }

    /**
     * Work counterpart of the set home row with no overflow menu.
     */
    public ToFromSelectionBuilder addWorkItem(@NonNull Stop2 stop, @Nullable View.OnClickListener onClickListener, boolean showChevronIfPresent) {
        if (container != null) {
            container.addView(createWorkItem(stop, onClickListener, showChevronIfPresent));
        } else {
            listLayout.addView(createWorkItem(stop, onClickListener, showChevronIfPresent));
        }
        return this;
    }

    /**
     * Work counterpart of the home row with an overflow menu; the same empty-list rule applies.
     */
    public ToFromSelectionBuilder addWorkItem(@NonNull Stop2 stop, @Nullable View.OnClickListener onClickListener, boolean showChevronIfPresent, @NonNull List<? extends MenuItem> overflowMenuItems) {
        if (container != null) {
            container.addView(createWorkItem(stop, onClickListener, showChevronIfPresent, overflowMenuItems));
        } else {
            listLayout.addView(createWorkItem(stop, onClickListener, showChevronIfPresent, overflowMenuItems));
        }
        return this;
    }

    public ToFromSelectionBuilder addTimetablesItem(@Nullable View.OnClickListener onClickListener) {
        if (container != null) {
            container.addView(createTimetablesItem(onClickListener));
        } else {
            listLayout.addView(createTimetablesItem(onClickListener));
        }
        return this;
    }

    public ToFromSelectionBuilder addShareItem(@Nullable View.OnClickListener onClickListener) {
        if (container != null) {
            container.addView(createShareItem(onClickListener));
        } else {
            listLayout.addView(createShareItem(onClickListener));
        }
        return this;
    }

    /**
     * reportCount decides whether the count badge is filled; zero or below leaves it blank.
     */
    public ToFromSelectionBuilder addReportCountItem(int reportCount, @Nullable View.OnClickListener onClickListener) {
        if (container != null) {
            container.addView(createReportCountItem(reportCount, onClickListener));
        } else {
            listLayout.addView(createReportCountItem(reportCount, onClickListener));
        }
        return this;
    }

    /**
     * Appends a text-only row with no click listener.
     */
    public ToFromSelectionBuilder addMessageItem(@NonNull String message) {
        if (container != null) {
            container.addView(createMessageItem(message));
        } else {
            listLayout.addView(createMessageItem(message));
        }
        return this;
    }

    /**
     * Appends a thin rule that is inset from the start edge (see createDivider) under the same
     * section rule as the rows.
     */
    public ToFromSelectionBuilder addDivider() {
        if (container != null) {
            container.addView(createDivider());
        } else {
            listLayout.addView(createDivider());
        }
        return this;
    }

    /**
     * Removes sections, spacers and rows from the root list but leaves container as it is. If a
     * section was open, later add calls still go into that removed section until resetContainer or
     * addSection runs.
     */
    public ToFromSelectionBuilder clearItems() {
        listLayout.removeAllViews();
        return this;
    }

    /**
     * Unlike the other add methods, this always appends to listLayout even while a section is
     * open, and it returns the spacer view rather than the builder. height is in pixels and is
     * used unchanged as the layout height.
     */
    public View addSpacer(int height) {
        View view = new View(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        view.setLayoutParams(layoutParams);
        listLayout.addView(view);
        return view;
    }

    /**
     * The new section becomes the target for all later add calls. Calling this again starts a
     * fresh section below it instead of nesting, because each section is added to listLayout and
     * not to the previous container.
     */
    public ToFromSelectionBuilder addSection() {
        container = createSectionLayout();
        listLayout.addView(container);
        return this;
    }

    /**
     * Each section is a full-width, wrap-content vertical group with an outlined rounded
     * background and a half-standard bottom margin that separates it from whatever follows.
     */
    private LinearLayout createSectionLayout() {
        LinearLayout sectionLayout = new LinearLayout(context);
        sectionLayout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams sectionParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        sectionParams.bottomMargin = resources.getDimensionPixelSize(
                R.dimen.appWide_standard_half);

        sectionLayout.setLayoutParams(sectionParams);
        sectionLayout.setBackgroundResource(R.drawable.outlined_rounded_corner_rectangle_background);
        return sectionLayout;
    }

    /**
     * Ends the open section, so later rows go straight into listLayout again; earlier rows stay
     * where they were added.
     */
    public ToFromSelectionBuilder resetContainer() {
        container = null;
        return this;
    }

    public LinearLayout getListLayout() {
        return listLayout;
    }

    /**
     * True while a section opened by addSection is receiving rows.
     */
    public boolean hasContainer() {
        return container != null;
    }

    @NonNull
    private View createMapItem(@Nullable View.OnClickListener onClickListener) {
        // Map and my-location rows are the only rows that get an explicit content description, and
        // they mark the whole row as important for accessibility, so a screen reader announces it
        // as one focusable item.
        View view = inflater.inflate(R.layout.to_from_basic_icon_text_item, null);

        ImageView iconImageView = view.findViewById(R.id.toFromSelectionItem_imageView);
        iconImageView.setImageResource(R.drawable.ic_baseline_map_24px);

        TextView titleTextView = view.findViewById(R.id.toFromSelectionItem_titleTextView);
        titleTextView.setText(R.string.toFromView_chooseFromMapOption_title);

        view.setContentDescription(getString(R.string.toFromView_contentDescription_chooseFromMapOption_title));
        view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        view.setFocusable(true);
        view.setOnClickListener(onClickListener);
        return view;
    }

    /**
     * Resolves a string resource through the cached Resources.
     */
    @NonNull
    private String getString(int stringResource) {
        return resources.getString(stringResource);
    }

    @NonNull
    private View createMyLocationItem(@Nullable View.OnClickListener onClickListener) {
        // Uses the same basic icon-and-text layout as the map row, with its own icon, title and
        // description.
        View view = inflater.inflate(R.layout.to_from_basic_icon_text_item, null);

        ImageView imageView = view.findViewById(R.id.toFromSelectionItem_imageView);

        imageView.setImageResource(R.drawable.ic_baseline_my_location_24px);

        TextView titleTextView = view.findViewById(R.id.toFromSelectionItem_titleTextView);
        titleTextView.setText(R.string.toFromView_myLocationOption_title);

        view.setContentDescription(getString(R.string.toFromView_contentDescription_myLocationOption_title));
        view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        view.setFocusable(true);
        view.setOnClickListener(onClickListener);
        return view;
    }

    @NonNull
    private View createRecentLocationItem(@NonNull Stop2 stop, @Nullable View.OnClickListener onClickListener) {
        // Recent rows set no content description, so accessibility services fall back to the row's
        // text views.
        View view = inflater.inflate(R.layout.to_from_recent_location_item_view, null);

        view.setOnClickListener(onClickListener);

        TextView titleTextView = view.findViewById(R.id.toFromSelectionItem_recentLocation_titleTextView);
        titleTextView.setText(stop.getName());

        TextView addressTextView = view.findViewById(R.id.toFromSelectionItem_recentLocation_subtitleTextView);

        // The subtitle is written only when the stop has a place. For example, a place whose
        // address is null or "" shows getCoordinateText(), and a place with a non-empty address
        // shows that address. Without a place the subtitle keeps whatever the layout inflated
        // with.
        if (stop.getPlace().isPresent()) {
            String address = stop.getPlace().get().getAddress().orNull();
            if (TextUtils.isEmpty(address)) {
                addressTextView.setText(stop.getCoordinateText());
            } else {
                addressTextView.setText(address);
            }
        }

        view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        view.setFocusable(true);

        return view;
    }

    /**
     * Passes an empty list on to the four-argument overload, so the more-options button ends up
     * invisible.
     */
    private View createHomeItem(@NonNull Stop2 stop, @Nullable View.OnClickListener onClickListener, boolean showChevronIfPresent) {
        return createHomeItem(stop, onClickListener, showChevronIfPresent, new ArrayList<>());
    }

    private View createWorkItem(@NonNull Stop2 stop, @Nullable View.OnClickListener onClickListener, boolean showChevronIfPresent) {
        return createWorkItem(stop, onClickListener, showChevronIfPresent, new ArrayList<>());
    }

    /**
     * Builds the set state of the shared home/work layout: the set sub-layout is shown with a
     * title and a location subtitle, and the not-set sub-layout is filled in but hidden.
     */
    private View createHomeItem(@NonNull Stop2 stop, @Nullable View.OnClickListener onClickListener, boolean showChevronIfPresent, @NonNull List<? extends MenuItem> menuItems) {
        View view = inflater.inflate(R.layout.to_from_home_work_view, null);
        view.setFocusable(true);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // Explicit params are needed because inflating with a null root drops the XML ones; they
        // make the row full width and wrap its height.
        layoutParams.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        view.setLayoutParams(layoutParams);

        ImageView imageView = view.findViewById(R.id.toFromSelectionItem_homeWork_imageView);
        imageView.setImageResource(R.drawable.ic_baseline_home_24px);
        // The icon is hidden from accessibility services so the row is announced by its text only.
        imageView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        imageView.setContentDescription(null);

        // When the flag is true the icon gets an oval background, is tinted with SRC_IN so only
        // its shape takes the colour, and is shifted by a standard start margin. When it is false
        // the icon keeps its layout defaults.
        if (showChevronIfPresent) {
            imageView.setBackgroundResource(R.drawable.emphasis_oval_drawable);
            imageView.setColorFilter(ContextCompat.getColor(context, R.color.onPrimaryColorPrimary), PorterDuff.Mode.SRC_IN);

            // The icon's parent in the inflated layout must be a ConstraintLayout or this cast
            // throws. The params are changed in place before the row is first laid out, so the new
            // margin takes effect at first measure.
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) imageView.getLayoutParams();
            ConstraintLayout.LayoutParams constraintLayout = (ConstraintLayout.LayoutParams) marginLayoutParams;

            constraintLayout.setMarginStart(
                    resources.getDimensionPixelSize(R.dimen.appWide_standard));

        }

        ConstraintLayout setSubLayout = view.findViewById(R.id.toFromSelectionItem_homeWork_set_subLayout);
        TextView setTitleTextView = view.findViewById(R.id.toFromSelectionItem_homeWork_set_titleTextView);
        setTitleTextView.setText(R.string.toFromView_homeOption_title);
        TextView setSubTitleTextView = view.findViewById(R.id.toFromSelectionItem_homeWork_set_subtitleTextView);

        // The not-set texts are filled in even though this row hides that sub-layout just below.
        LinearLayout notSetSubLayout = view.findViewById(R.id.toFromSelectionItem_homeWork_notSet_subLayout);
        TextView notSetTitleTextView = view.findViewById(R.id.toFromSelectionItem_homeWork_notSet_titleTextView);
        notSetTitleTextView.setText(R.string.toFromView_homeOption_title);

        TextView notSetSubTitleTextView = view.findViewById(R.id.toFromSelectionItem_homeWork_notSet_subtitleTextView);
        notSetSubTitleTextView.setText(R.string.toFromView_homeOption_subTitle);

        // Unlike the recent row, this always writes a subtitle. The address is used when it is
        // non-empty, and the coordinates are used when the address is empty or when there is no
        // place at all.
        if (stop.getPlace().isPresent()) {
            String address = stop.getPlace().get().getAddress().orNull();
            if (TextUtils.isEmpty(address)) {
                setSubTitleTextView.setText(stop.getCoordinateText());
            } else {
                setSubTitleTextView.setText(address);
            }
        } else {
            setSubTitleTextView.setText(stop.getCoordinateText());
        }

        // These two sub-layouts are exclusive: exactly one is visible, and GONE removes the hidden
        // one from layout.
        setSubLayout.setVisibility(View.VISIBLE);
        notSetSubLayout.setVisibility(View.GONE);

        view.setOnClickListener(onClickListener);

        // The menu is built for every row, but it is only reachable through the button wired
        // below.
        DropdownMenu dropdownMenu = new DropdownMenu<>(parent, menuItems);
        ImageView moreOptionsImageView = view.findViewById(R.id.toFromSelectionItem_homeWork_set_moreOptionsView);

        // With two menu items the button is VISIBLE and shows the menu anchored to itself when
        // tapped. With zero items it is INVISIBLE and has no listener, yet it still takes up its
        // space, so text alignment matches rows that have the button.
        if (menuItems.size() > 0) {
            moreOptionsImageView.setOnClickListener(view1 -> dropdownMenu.show(moreOptionsImageView));
            moreOptionsImageView.setVisibility(View.VISIBLE);
        } else {
            moreOptionsImageView.setVisibility(View.INVISIBLE);
        }

        return view;

    }

    /**
     * Same steps as the set home row, with the work icon and work strings; a change to one of
     * these should be mirrored in the other.
     */
    private View createWorkItem(@NonNull Stop2 stop, @Nullable View.OnClickListener onClickListener, boolean showChevronIfPresent, @NonNull List<? extends MenuItem> menuItems) {
        View view = inflater.inflate(R.layout.to_from_home_work_view, null);
        view.setFocusable(true);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        layoutParams.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        view.setLayoutParams(layoutParams);

        ImageView imageView = view.findViewById(R.id.toFromSelectionItem_homeWork_imageView);
        imageView.setImageResource(R.drawable.ic_baseline_work_24px);
        imageView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        imageView.setContentDescription(null);

        if (showChevronIfPresent) {
            imageView.setBackgroundResource(R.drawable.emphasis_oval_drawable);
            imageView.setColorFilter(ContextCompat.getColor(context, R.color.onPrimaryColorPrimary), PorterDuff.Mode.SRC_IN);

            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) imageView.getLayoutParams();
            ConstraintLayout.LayoutParams constraintLayout = (ConstraintLayout.LayoutParams) marginLayoutParams;

            constraintLayout.setMarginStart(
                    resources.getDimensionPixelSize(R.dimen.appWide_standard));
        }

        ConstraintLayout setSubLayout = view.findViewById(R.id.toFromSelectionItem_homeWork_set_subLayout);
        TextView setTitleTextView = view.findViewById(R.id.toFromSelectionItem_homeWork_set_titleTextView);
        setTitleTextView.setText(R.string.toFromView_workOption_title);
        TextView setSubTitleTextView = view.findViewById(R.id.toFromSelectionItem_homeWork_set_subtitleTextView);

        LinearLayout notSetSubLayout = view.findViewById(R.id.toFromSelectionItem_homeWork_notSet_subLayout);
        TextView notSetTitleTextView = view.findViewById(R.id.toFromSelectionItem_homeWork_notSet_titleTextView);
        notSetTitleTextView.setText(R.string.toFromView_workOption_title);

        TextView notSetSubTitleTextView = view.findViewById(R.id.toFromSelectionItem_homeWork_notSet_subtitleTextView);
        notSetSubTitleTextView.setText(R.string.toFromView_workOption_subTitle);

        // Same address-or-coordinates rule as the home row: non-empty address first, otherwise
        // coordinates, including when there is no place.
        if (stop.getPlace().isPresent()) {
            String address = stop.getPlace().get().getAddress().orNull();

            if (TextUtils.isEmpty(address)) {
                setSubTitleTextView.setText(stop.getCoordinateText());
            } else {
                setSubTitleTextView.setText(address);
            }
        } else {
            setSubTitleTextView.setText(stop.getCoordinateText());
        }

        setSubLayout.setVisibility(View.VISIBLE);
        notSetSubLayout.setVisibility(View.GONE);

        view.setOnClickListener(onClickListener);

        DropdownMenu dropdownMenu = new DropdownMenu<>(parent, menuItems);
        ImageView moreOptionsImageView = view.findViewById(R.id.toFromSelectionItem_homeWork_set_moreOptionsView);

        if (menuItems.size() > 0) {
            moreOptionsImageView.setOnClickListener(view1 -> dropdownMenu.show(moreOptionsImageView));
            moreOptionsImageView.setVisibility(View.VISIBLE);
        } else {
            moreOptionsImageView.setVisibility(View.INVISIBLE);
        }

        return view;
    }

    /**
     * Builds the not-set state of the home row. The not-set sub-layout is shown with the prompt
     * subtitle, and no stop, subtitle or overflow menu is involved.
     */
    private View createHomeItem(@Nullable View.OnClickListener onClickListener, boolean showChevronIfPresent) {
        View view = inflater.inflate(R.layout.to_from_home_work_view, null);
        view.setFocusable(true);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        layoutParams.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        view.setLayoutParams(layoutParams);

        ImageView imageView = view.findViewById(R.id.toFromSelectionItem_homeWork_imageView);
        imageView.setImageResource(R.drawable.ic_baseline_home_24px);
        imageView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        imageView.setContentDescription(null);

        if (showChevronIfPresent) {
            imageView.setBackgroundResource(R.drawable.emphasis_oval_drawable);
            imageView.setColorFilter(ContextCompat.getColor(context, R.color.onPrimaryColorPrimary), PorterDuff.Mode.SRC_IN);

            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) imageView.getLayoutParams();
            ConstraintLayout.LayoutParams constraintLayout = (ConstraintLayout.LayoutParams) marginLayoutParams;

            constraintLayout.setMarginStart(
                    resources.getDimensionPixelSize(R.dimen.appWide_standard));

        }

        ConstraintLayout setSubLayout = view.findViewById(R.id.toFromSelectionItem_homeWork_set_subLayout);
        TextView setTitleTextView = view.findViewById(R.id.toFromSelectionItem_homeWork_set_titleTextView);
        setTitleTextView.setText(R.string.toFromView_homeOption_title);

        LinearLayout notSetSubLayout = view.findViewById(R.id.toFromSelectionItem_homeWork_notSet_subLayout);

        TextView notSetTitleTextView = view.findViewById(R.id.toFromSelectionItem_homeWork_notSet_titleTextView);
        notSetTitleTextView.setText(R.string.toFromView_homeOption_title);

        TextView notSetSubTitleTextView = view.findViewById(R.id.toFromSelectionItem_homeWork_notSet_subtitleTextView);
        notSetSubTitleTextView.setText(R.string.toFromView_homeOption_subTitle);

        // Swaps the visibility used by the set rows, so only the prompt title and subtitle show.
        setSubLayout.setVisibility(View.GONE);
        notSetSubLayout.setVisibility(View.VISIBLE);

        setTitleTextView.setVisibility(View.INVISIBLE);

        view.setOnClickListener(onClickListener);

        return view;
    }

    /**
     * Work counterpart of the not-set home row, differing only in icon and strings.
     */
    private View createWorkItem(@Nullable View.OnClickListener onClickListener, boolean showChevronIfPresent) {
        View view = inflater.inflate(R.layout.to_from_home_work_view, null);
        view.setFocusable(true);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        layoutParams.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        view.setLayoutParams(layoutParams);

        ImageView imageView = view.findViewById(R.id.toFromSelectionItem_homeWork_imageView);
        imageView.setImageResource(R.drawable.ic_baseline_work_24px);
        imageView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        imageView.setContentDescription(null);

        if (showChevronIfPresent) {
            imageView.setBackgroundResource(R.drawable.emphasis_oval_drawable);
            imageView.setColorFilter(ContextCompat.getColor(context, R.color.onPrimaryColorPrimary), PorterDuff.Mode.SRC_IN);

            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) imageView.getLayoutParams();
            ConstraintLayout.LayoutParams constraintLayout = (ConstraintLayout.LayoutParams) marginLayoutParams;

            constraintLayout.setMarginStart(
                    resources.getDimensionPixelSize(R.dimen.appWide_standard));

        }

        ConstraintLayout setSubLayout = view.findViewById(R.id.toFromSelectionItem_homeWork_set_subLayout);
        TextView setTitleTextView = view.findViewById(R.id.toFromSelectionItem_homeWork_set_titleTextView);
        setTitleTextView.setText(R.string.toFromView_workOption_title);

        LinearLayout notSetSubLayout = view.findViewById(R.id.toFromSelectionItem_homeWork_notSet_subLayout);

        TextView notSetTitleTextView = view.findViewById(R.id.toFromSelectionItem_homeWork_notSet_titleTextView);
        notSetTitleTextView.setText(R.string.toFromView_workOption_title);

        TextView notSetSubTitleTextView = view.findViewById(R.id.toFromSelectionItem_homeWork_notSet_subtitleTextView);
        notSetSubTitleTextView.setText(R.string.toFromView_workOption_subTitle);

        // Mirrors the not-set home row: the prompt sub-layout is shown and the set sub-layout is
        // removed from layout.
        setSubLayout.setVisibility(View.GONE);
        notSetSubLayout.setVisibility(View.VISIBLE);

        setTitleTextView.setVisibility(View.INVISIBLE);

        view.setOnClickListener(onClickListener);

        return view;
    }

    @NonNull
    private View createTimetablesItem(@Nullable View.OnClickListener onClickListener) {
        // Reuses the basic icon-and-text layout, but unlike the map row it hides the icon from
        // accessibility and always adds the standard start margin.
        View view = inflater.inflate(R.layout.to_from_basic_icon_text_item, null);

        ImageView iconImageView = view.findViewById(R.id.toFromSelectionItem_imageView);
        iconImageView.setImageResource(R.drawable.ic_baseline_access_time_24px);
        iconImageView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        iconImageView.setContentDescription(null);

        // Same cast rule as for the home/work icon: the icon must sit directly in a
        // ConstraintLayout within the inflated layout.
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) iconImageView.getLayoutParams();
        ConstraintLayout.LayoutParams constraintLayout = (ConstraintLayout.LayoutParams) marginLayoutParams;

        constraintLayout.setMarginStart(
                resources.getDimensionPixelSize(R.dimen.appWide_standard));

        TextView titleTextView = view.findViewById(R.id.toFromSelectionItem_titleTextView);
        titleTextView.setText(R.string.mainView_options_viewTimetables);

        view.setFocusable(true);
        view.setOnClickListener(onClickListener);
        return view;
    }

    @NonNull
    private View createReportCountItem(int reportCount, @Nullable View.OnClickListener onClickListener) {
        // Builds the reports row from its own layout: an icon, a fixed title and a count badge.
        View view = inflater.inflate(R.layout.commuter_report_count_item_view, null);

        ImageView imageView = view.findViewById(R.id.commuterReportCountItem_imageView);
        imageView.setImageResource(R.drawable.ic_message_black_24dp);
        imageView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        imageView.setContentDescription(null);

        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) imageView.getLayoutParams();
        ConstraintLayout.LayoutParams constraintLayout = (ConstraintLayout.LayoutParams) marginLayoutParams;

        constraintLayout.setMarginStart(
                resources.getDimensionPixelSize(R.dimen.appWide_standard));

        TextView titleTextView = view.findViewById(R.id.commuterReportCountItem_titleTextView);
        titleTextView.setText(R.string.mainView_options_viewReports);

        TextView reportCountTextView = view.findViewById(R.id.commuterReportCountItem_numMessagesTextView);

        // For example, 3 shows "3" on an oval background, while 0 or a negative count shows an
        // empty string and clears the background so no empty badge shape is drawn.
        if (reportCount > 0) {
            reportCountTextView.setText(String.valueOf(reportCount));
            reportCountTextView.setBackgroundResource(R.drawable.emphasis_oval_drawable);
        } else {
            reportCountTextView.setText("");
            reportCountTextView.setBackground(null);
        }

        view.setFocusable(true);
        view.setOnClickListener(onClickListener);
        return view;
    }

    @NonNull
    private View createShareItem(@Nullable View.OnClickListener onClickListener) {
        // Same construction as the timetables row, with the share icon and title.
        View view = inflater.inflate(R.layout.to_from_basic_icon_text_item, null);

        ImageView iconImageView = view.findViewById(R.id.toFromSelectionItem_imageView);
        iconImageView.setImageResource(R.drawable.ic_share_black_24dp);
        iconImageView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        iconImageView.setContentDescription(null);

        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) iconImageView.getLayoutParams();
        ConstraintLayout.LayoutParams constraintLayout = (ConstraintLayout.LayoutParams) marginLayoutParams;

        constraintLayout.setMarginStart(
                resources.getDimensionPixelSize(R.dimen.appWide_standard));

        TextView titleTextView = view.findViewById(R.id.toFromSelectionItem_titleTextView);
        titleTextView.setText(R.string.mainView_options_shareTheApp);

        view.setFocusable(true);
        view.setOnClickListener(onClickListener);
        return view;
    }

    @NonNull
    private View createDivider() {
        View divider = new View(context);
        // Uses Resources.getColor with no theme argument, so the colour resource is resolved
        // without the current theme.
        divider.setBackgroundColor(resources.getColor(R.color.windowBackgroundVariantColour));
        int iconSize =
                resources.getDimensionPixelSize(R.dimen.toFromSelectionItemView_verticalHeight);

        int margin = resources.getDimensionPixelSize(R.dimen.appWide_standard);
        int borderHeight = resources.getDimensionPixelSize(R.dimen.appWide_borderedLineWidth);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                borderHeight);

        // The inset is the standard margin plus the row's vertical-height dimension. For example,
        // with a 16 px margin and a 48 px height, the line starts 64 px from the start edge, which
        // lines it up under the row text rather than the icon.
        layoutParams.setMarginStart(margin + iconSize);
        divider.setLayoutParams(layoutParams);
        divider.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        return divider;
    }

    /**
     * Builds a plain text row from the no-result layout. It has no click listener but is
     * focusable, so accessibility navigation can reach the message.
     */
    private View createMessageItem(@NonNull String message) {
        View view = inflater.inflate(R.layout.no_result_text_item, null);

        TextView titleTextView = view.findViewById(R.id.toFromSelectionItem_titleTextView);
        titleTextView.setText(R.string.mainView_options_viewTimetables);

        // The message passed in is the text the row finally shows.
        titleTextView.setText(message);

        view.setFocusable(true);
        return view;
    }
}
