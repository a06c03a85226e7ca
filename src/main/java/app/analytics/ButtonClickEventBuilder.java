/*
 * Assembles button-click analytics event strings through a fluent builder. create() or the
 * constructor takes a Context. named() and onResource() supply the two required parts, and
 * nestedIn() and withExtra() add optional ones. build() joins them with the string constants
 * below. Each setter overwrites its field and returns the same instance, so calls chain in any
 * order and the last call for a field wins. build() checks only at the end that the button name
 * and screen name are non-empty, so a chain missing onResource() fails there rather than at a
 * setter.
 */
package app.analytics;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Utility for building expressive analytics events for button clicks. The screen the button is on
 * is set with {@code onResource()}, with {@code nestedIn()} used on top of this for extra context
 * if necessary.
 *
 * <p>To get the full event string, use {@code build()}.
 */
public final class ButtonClickEventBuilder {

    /**
     * Button names meant for named(). They appear verbatim inside the named(...) segment of the
     * built string.
     */
    public static final String CENTRE_ON_LOCATION = "Centre on Location";
    public static final String VIEW_TRANSIT_LEG_DETAIL = "View Transit Leg Detail";
    public static final String VIEW_ITINERARY_DETAIL = "View Itinerary Detail";
    public static final String QUIT_NAVIGATION = "Quit Navigation";
    public static final String CHOOSE_ON_MAP = "Choose on Map";
    public static final String MY_LOCATION = "My Location";
    public static final String RECENT_SAVED_LOCATION = "Recent Saved Location";
    public static final String VIEW_TIMETABLES_FOR_STOP = "View Timetables for Stop";
    public static final String JOURNEY_SET_ARRIVE_BY_OR_DEPART_AT = "Journey, Set Arrive by or Depart At";
    public static final String TIMETABLES_SET_EARLIEST_ARRIVAL_TIME = "Timetables, Set Earliest Arrival Time";
    public static final String RESET_TO_CURRENT_TIME = "Reset to Current Time";
    public static final String ARRIVE_BY = "Arrive By";
    public static final String DEPART_AT = "Depart At";
    public static final String VIEW_WALKING_DIRECTIONS = "View Walking Directions";
    public static final String LOGO_ABOUT_SCREEN = "Logo About Screen";
    @Deprecated
    public static final String GET_HELP_ABOUT_SCREEN = "Get Help About Screen";
    @Deprecated
    public static final String FEEDBACK_ABOUT_SCREEN = "Feedback About Screen";
    public static final String LEGAL_ABOUT_SCREEN = "Legal About Screen";
    public static final String TERMS_OF_SERVICE = "Terms of Service";
    public static final String PRIVACY_POLICY = "Privacy Policy";
    public static final String UPVOTE = "Upvote";
    public static final String DOWNVOTE = "Downvote";
    public static final String PUBLISH_NEW_COMMENT = "Publish New Comment";
    public static final String BACK_TO_LIVE_DIRECTIONS = "Back to Live Directions";
    public static final String CONFIRM_OK = "Confirm OK";
    public static final String CONFIRM_CANCEL = "Confirm CANCEL";
    public static final String CONFIRM_CONTINUE = "Confirm CONTINUE";
    public static final String CONFIRM_DONE = "Confirm DONE";
    public static final String START_LOCATION_KNOWN = "Start Location Known";
    public static final String START_LOCATION_UNKNOWN = "Start Location Unknown";
    public static final String LOCATION_UNKNOWN = "Location Unknown";
    public static final String APP_BAR_UP_NAVIGATION = "App Bar Up Navigation";
    public static final String QUIT_LIVE_DIRECTIONS_POPUP = "Quit Live Directions Popup";
    public static final String INFO = "Info";
    public static final String LIVE_DIRECTIONS_COMPLETE_POPUP = "Live Directions Complete Popup";
    public static final String GET_ME_TO = "Get Me To";
    public static final String LIVE_DIRECTIONS_BANNER = "Live Directions Banner";
    public static final String VIEW_TIMETABLES = "View Timetables";
    public static final String GET_OFF_BANNER = "Get Off Banner";
    public static final String SETTINGS = "Settings";
    public static final String FOREGROUND_NOTIFICATION = "Foreground Notification";
    public static final String WORK = "Work";
    public static final String ARRIVAL_DEPARTURE_TIME_PICKER_POPUP = "Arrival/Departure Time Picker Popup";
    public static final String SET_WORK = "Set Work";
    public static final String TIMETABLES_EARLIEST_ARRIVAL_TIME_PICKER_POPUP = "Timetables, Earliest Arrival Time Picker Popup";
    public static final String CHANGE_WORK = "Change Work";
    /**
     * Punctuation and keyword pieces that build() concatenates. Changing any of them changes every
     * event string this builder produces.
     */
    public static final String DOT = ".";
    public static final String HOME = "Home";
    public static final String BUTTON_CLICK = "ButtonClick";
    public static final String SET_HOME = "Set Home";
    public static final String NAMED = "named";
    public static final String CHANGE_HOME = "Change Home";
    public static final String ON = "on";
    public static final String VIEW_REPORTS = "View Reports";
    public static final String EXTRA = "extra";
    public static final String SHARE_THE_APP = "Share The App";
    public static final String NESTED_IN = "nestedIn";
    public static final String CREATE_NEW_REPORT = "Create New Report";
    public static final String OPEN_PAREN = "(";
    public static final String PUBLISH_NEW_REPORT = "Publish New Report";
    public static final String CLOSE_PAREN = ")";
    public static final String NEXT = "Next";
    public static final String BACK = "Back";
    public static final String START_LIVE_DIRECTIONS = "Start Live Directions";
    public static final String SWITCH_START_AND_END = "Switch Start and End";
    public static final String CHANGE_START_LOCATION = "Change Start Location";
    public static final String CHANGE_END_LOCATION = "Change End Location";

    /**
     * Used only by onResource() to turn a string resource ID into text.
     */
    @NonNull public final Context context;
    /**
     * These fields stay null until their setter runs. build() treats null and empty the same way,
     * through TextUtils.isEmpty.
     */
    @Nullable public String buttonName;
    @Nullable public String onScreenName;
    @Nullable public String nestedInName;
    @Nullable public String extraText;

    public ButtonClickEventBuilder(@NonNull Context context) {
        this.context = context;
    }

    public static ButtonClickEventBuilder create(@NonNull Context context) {
        return new ButtonClickEventBuilder(context);
    }

    /**
     * Rejects a null or empty name at once with IllegalArgumentException, because build() would
     * refuse it later anyway.
     */
    public ButtonClickEventBuilder named(@NonNull String name) {
        if (TextUtils.isEmpty(name)) {
            throw new IllegalArgumentException("Button names may not be empty!");
        }
        buttonName = name;
        return this;
    }

    /**
     * Unlike named() and withExtra(), this accepts an empty string. build() then simply leaves out
     * the nestedIn segment.
     */
    public ButtonClickEventBuilder nestedIn(@NonNull String nestedIn) {
        nestedInName = nestedIn;
        return this;
    }

    /**
     * Resolves the resource against the Context's current configuration at call time, so the event
     * carries the label text, not the ID. An unknown ID makes Resources throw
     * Resources.NotFoundException.
     */
    public ButtonClickEventBuilder onResource(int onScreenResource) {
        onScreenName = context.getResources().getString(onScreenResource);
        return this;
    }

    /**
     * Same empty check as named(): an empty extra is refused rather than silently dropped.
     */
    public ButtonClickEventBuilder withExtra(@NonNull String extra) {
        if (TextUtils.isEmpty(extra)) {
            throw new IllegalArgumentException("Extra text may not be empty!");
        }
        extraText = extra;
        return this;
    }

    @NonNull
    public String build() {
        // Only the button and screen names are required. For example, named("Upvote") without
        // onResource() fails here with IllegalArgumentException.
        if (TextUtils.isEmpty(buttonName) || TextUtils.isEmpty(onScreenName)) {
            throw new IllegalArgumentException("Event builder is incomplete!");
        }
        StringBuilder builder = new StringBuilder();
        // Required part, for example button "Upvote" on a screen labelled "Map" gives
        // ButtonClick.named(Upvote).on(Map).
        builder
                .append(BUTTON_CLICK)
                .append(DOT)
                .append(NAMED)
                .append(OPEN_PAREN)
                .append(buttonName)
                .append(CLOSE_PAREN)
                .append(DOT)
                .append(ON)
                .append(OPEN_PAREN)
                .append(onScreenName)
                .append(CLOSE_PAREN);
        // Optional segments are appended in a fixed order, nestedIn before extra, whatever order
        // the setters were called in. With both set, the example becomes
        // ButtonClick.named(Upvote).on(Map).nestedIn(Popup).extra(42).
        if (!TextUtils.isEmpty(nestedInName)) {
            builder
                    .append(DOT)
                    .append(NESTED_IN)
                    .append(OPEN_PAREN)
                    .append(nestedInName)
                    .append(CLOSE_PAREN);
        }
        if (!TextUtils.isEmpty(extraText)) {
            builder
                    .append(DOT)
                    .append(EXTRA)
                    .append(OPEN_PAREN)
                    .append(extraText)
                    .append(CLOSE_PAREN);
        }
        return builder.toString();
    }
}
