/*
 * Builds navigation analytics strings of the form Navigate.to(label). The label comes from one of
 * three setters: a string resource resolved through the Context, a raw label, or a
 * NavDestination's label. All three write the same destination field, so the last one called wins.
 * build() then requires a non-empty destination and concatenates the fixed pieces around it.
 */
package app.analytics;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.navigation.NavDestination;

import com.pellerex.algoa.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Utility for building expressive analytics events for navigation. If a pure resource ID is used
 * for the destination, it will be resolved to its actual label at runtime and encoded with that
 * instead. On the other hand, if a label is given directly, it will be used as-is.
 *
 * <p>To get the full event string, use {@code build()}.
 */
public final class NavigateEventBuilder {

    /**
     * Source-retention marker annotations. They are dropped at compile time and add no runtime
     * check.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ResourceLabelRef {}

    @Retention(RetentionPolicy.SOURCE)
    public @interface ResourceLabel {}

    public static final String DOT = ".";

    public static final String OPEN_PAREN = "(";

    public static final String CLOSE_PAREN = ")";

    /**
     * String resource IDs for screen labels, meant for setDestinationResource(). The built event
     * carries the resolved text, not the numeric ID.
     */
    @StringRes public static final int navLabelExternal = R.string.nav_label_external;
    @StringRes public static final int navLabelMain = R.string.nav_label_main;
    @StringRes public static final int navLabelJourneyResults = R.string.nav_label_journey_results;
    @StringRes public static final int navLabelObreRio = R.string.nav_label_live_directions;
    @StringRes public static final int navLabelToFrom = R.string.nav_label_to_from;
    @StringRes public static final int navLabelSetHomeAndWork = R.string.nav_label_set_home_and_work;
    @StringRes public static final int navLabelItineraryDetails = R.string.nav_label_itinerary_details;
    @StringRes public static final int navLabelWalkingDirections = R.string.nav_label_walking_directions;
    @StringRes public static final int navLabelStopsAndStationsNearby = R.string.nav_label_stops_and_stations_nearby;
    @StringRes public static final int navLabelStopTimetables = R.string.nav_label_stop_timetables;
    @StringRes public static final int navLabelPreferences = R.string.nav_label_preferences;
    @StringRes public static final int navLabelChooseLocationOnMap = R.string.nav_label_choose_location_on_map;
    @StringRes public static final int navLabelAbout = R.string.nav_label_about;
    @StringRes public static final int navLabelLegal = R.string.nav_label_legal;
    @StringRes public static final int navLabelReporting = R.string.nav_label_reporting;
    @StringRes public static final int navLabelReportCreation = R.string.nav_label_report_creation;
    @StringRes public static final int navLabelReportDetails = R.string.nav_label_report_details;
    @StringRes public static final int navLabelReportLegal = R.string.nav_label_report_legal;
    @StringRes public static final int navLabelMinimisedObreRio = R.string.nav_label_minimised_live_directions_screen;
    /**
     * Labels for nested screens. They are passed directly to setDestination(String) and used
     * as-is.
     */
    public static final String CHOOSE_REACTION_NESTED_SCREEN = "ChooseReactionNestedScreen";
    public static final String COMPOSE_REPORT_NESTED_SCREEN = "ComposeReportNestedScreen";
    public static final String CHOOSE_NICKNAME_NESTED_SCREEN = "ChooseNicknameNestedScreen";
    public static final String NAVIGATE = "Navigate";
    public static final String TO = "to";

    /**
     * Needed only to resolve resource IDs in setDestinationResource().
     */
    @NonNull public final Context context;
    @Nullable public String destination;

    public NavigateEventBuilder(@NonNull Context context) {
        this.context = context;
    }

    public static NavigateEventBuilder create(@NonNull Context context) {
        return new NavigateEventBuilder(context);
    }

    /**
     * Resolves immediately against the Context's current configuration. An unknown ID throws
     * Resources.NotFoundException.
     */
    public NavigateEventBuilder setDestinationResource(@ResourceLabel int destinationResource) {
        destination = context.getResources().getString(destinationResource);
        return this;
    }

    /**
     * Performs no check, so null or empty is accepted here and rejected only by build().
     */
    public NavigateEventBuilder setDestination(String destinationLabel) {
        destination = destinationLabel;
        return this;
    }

    /**
     * Fails at call time when the destination's label is null or empty, instead of waiting for build().
     */
    public NavigateEventBuilder setDestination(@NonNull NavDestination navDestination) {
        if (TextUtils.isEmpty(navDestination.getLabel())) {
            throw new IllegalArgumentException("May not submit an empty destination label!");
        }
        // getLabel() returns a CharSequence, so it is turned into a String. The emptiness check
        // above has already ruled out null.
        destination = navDestination.getLabel().toString();
        return this;
    }

    public String build() {
        // For example, setDestination("Main") followed by build() returns Navigate.to(Main). With
        // no destination set, IllegalArgumentException is thrown.
        if (TextUtils.isEmpty(destination)) {
            throw new IllegalArgumentException("Event builder is incomplete!");
        }
        return NAVIGATE + DOT + TO + OPEN_PAREN + destination + CLOSE_PAREN;
    }
}
