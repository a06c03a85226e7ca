/*
 * Reads and writes app settings in the default SharedPreferences through static methods that share
 * one lazily created instance. Each static accessor calls getInstance first, which needs the
 * application Context to exist. Being static synchronized, they all lock on the class, so reads
 * and writes from different threads are serialized. Writes use apply, which updates memory at once
 * and persists in the background. Stored values cover the last journey, the last known location as
 * a "latitude|longitude" string, the nickname, the terms and commuter-report flags, and per-mode
 * filter switches.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;
import androidx.core.util.Preconditions;

import com.google.common.base.Optional;
import com.pellerex.kobold.KoboldApp;

import org.joda.time.Instant;

import pellerex.transportapi.domain.ItineraryId;
import pellerex.transportapi.domain.JourneyId;
import pellerex.transportapi.domain.Mode;

/**
 * This class aggregates {@link SharedPreferences} under one roof for all kinds of app usage. It may be used in
 * conjunction with a preference list but it isn't limited to that.
 */
public final class AppPreferences {
	public static final String PREVIOUS_JOURNEY_ID = "previous_journey_id";
	public static final String PREVIOUS_JOURNEY_ITINERARY_ID = "previous_journey_itinerary_id";
	public static final String LAST_KNOWN_LOCATION = "last_known_location";
	public static final String USER_NICKNAME = "user_nickname";
	public static final String AGREED_TO_MESSAGING_TERMS = "agreed_to_messaging_terms";
	public static final String COMMUTER_REPORTS_NEW_FEATURE_ACKNOWLEDGED = "commuter_reports_new_feature_acknowledged";
	public static final String COMMUTER_REPORTS_LAST_VIEWED = "commuter_reports_last_viewed";

	// Mode filters
	public static final String MODE_ENABLED_LIGHT_RAIL = "mode_enabled_light_rail";
	public static final String MODE_ENABLED_SHARE_TAXI = "mode_enabled_share_taxi";
	public static final String MODE_ENABLED_SUBWAY = "mode_enabled_subway";
	public static final String MODE_ENABLED_BUS = "mode_enabled_bus";
	public static final String MODE_ENABLED_RAIL = "mode_enabled_rail";
	public static final String MODE_ENABLED_FERRY = "mode_enabled_ferry";
	public static final String MODE_ENABLED_COACH = "mode_enabled_coach";

	/**
	 * Set by getInstance on its first successful call and returned by every later call.
	 */
	public static volatile AppPreferences instance;

	@NonNull
	public final SharedPreferences preferences;

	public AppPreferences(@NonNull Context context) {
		this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * Both ids go through one editor so they are applied together; getSavedJourney reports a
	 * journey only when both strings are non-empty.
	 */
	public static synchronized void saveJourney(@NonNull JourneyId journeyId, @NonNull ItineraryId itineraryId) {
		Preconditions.checkNotNull(journeyId);
		Preconditions.checkNotNull(itineraryId);

		final SharedPreferences.Editor editor = getInstance().preferences.edit();
		editor.putString(PREVIOUS_JOURNEY_ID, journeyId.getUnderlyingValue());
		editor.putString(PREVIOUS_JOURNEY_ITINERARY_ID, itineraryId.getUnderlyingValue());
		editor.apply();
	}

	/**
	 * The Context check runs on every call, even after the instance exists, so a null Context
	 * always fails with a NullPointerException from checkNotNull.
	 */
	public static synchronized AppPreferences getInstance() {
		//PRE: We expect the Context to be already initialized
		final Context context = KoboldApp.getContext();
		Preconditions.checkNotNull(context, "Application Context is null, try not to use Default Preferences before the Application has been initialized!");

		if (instance == null)
			instance = new AppPreferences(context);

		return instance;
	}

	@NonNull
	public static synchronized Optional<Pair<JourneyId, ItineraryId>> getSavedJourney() {
		final SharedPreferences preferences = getInstance().preferences;

		final String journeyId = preferences.getString(PREVIOUS_JOURNEY_ID, "");
		final String itineraryId = preferences.getString(PREVIOUS_JOURNEY_ITINERARY_ID, "");

		// Missing keys default to the empty string, so a journey counts as saved only if both ids
		// are stored and non-empty; one without the other yields absent.
		return !TextUtils.isEmpty(journeyId) && !TextUtils.isEmpty(itineraryId)
				? Optional.<Pair<JourneyId, ItineraryId>>of(Pair.create(new JourneyId(journeyId), new ItineraryId(itineraryId))) :
				Optional.<Pair<JourneyId, ItineraryId>>absent();
	}

	@Nullable
	public static synchronized Location getLastKnownLocation() {
		// An unset key and the empty string stored for a cleared location both read as null
		// through parseLocation.
		return parseLocation(getInstance().preferences.getString(LAST_KNOWN_LOCATION, ""));
	}

	@NonNull
	public static synchronized Optional<Instant> getDaldeZoLastViewed() {
		// -1 marks a timestamp that was never stored; any other value is taken as epoch
		// milliseconds.
		long lastViewed = getInstance().preferences.getLong(COMMUTER_REPORTS_LAST_VIEWED, -1);
		return lastViewed != -1 ? Optional.of(Instant.ofEpochMilli(lastViewed)) : Optional.<Instant>absent();
	}

	public static synchronized boolean isDaldeZoFeatureAcknowledged() {
		return getInstance().preferences.getBoolean(COMMUTER_REPORTS_NEW_FEATURE_ACKNOWLEDGED, false);
	}

	/**
	 * The null default makes a missing key read as absent; setUserNickname with an absent value
	 * puts null, which SharedPreferences treats as removing the key.
	 */
	@NonNull
	public static synchronized Optional<String> getUserNickname() {
		//noinspection ConstantConditions,Nullable
		return Optional.fromNullable(getInstance().preferences.getString(USER_NICKNAME, null));
	}

	public static synchronized void setDaldeZoFeatureAcknowledged(boolean acknowledged) {
		final SharedPreferences.Editor editor = getInstance().preferences.edit();
		editor.putBoolean(COMMUTER_REPORTS_NEW_FEATURE_ACKNOWLEDGED, acknowledged);
		editor.apply();
	}

	public static synchronized void setLastKnownLocation(@Nullable Location location) {
		final SharedPreferences.Editor editor = getInstance().preferences.edit();

		// A null location is stored as the empty string rather than removed, and parseLocation
		// reads that back as null.
		if (location != null) {
			editor.putString(LAST_KNOWN_LOCATION, locationToString(location));
		} else {
			editor.putString(LAST_KNOWN_LOCATION, "");
		}

		editor.apply();
	}

	@NonNull
	public static String locationToString(@NonNull Location location) {
		// Joins latitude and longitude with "|"; for example 52.5 and 13.4 give "52.5|13.4", the
		// form parseLocation splits.
		return location.getLatitude() + "|" + location.getLongitude();
	}

	@Nullable
	public static String modeStorageKey(@NonNull Mode mode) {
		// Each listed Mode has its own boolean key; any other value, such as Mode.Unknown, falls
		// through to null.
		switch (mode) {
			case Bus:
				return MODE_ENABLED_BUS;
			case Rail:
				return MODE_ENABLED_RAIL;
			case Coach:
				return MODE_ENABLED_COACH;
			case Ferry:
				return MODE_ENABLED_FERRY;
			case Subway:
				return MODE_ENABLED_SUBWAY;
			case LightRail:
				return MODE_ENABLED_LIGHT_RAIL;
			case ShareTaxi:
				return MODE_ENABLED_SHARE_TAXI;
		}
		return null;
	}

	/**
	 * Stores whether the given mode is enabled. The persisted values should be read via
	 * {@link #isModeEnabled(Mode)}. {@link Mode#Unknown} is ignored.
	 */
	public static synchronized void setModeEnabled(@NonNull Mode mode, boolean enabled) {
		Preconditions.checkNotNull(mode);

		// Unknown returns before the key lookup, so it is ignored without reaching the exception
		// for unmapped modes.
		if (mode == Mode.Unknown)
			return;

		final SharedPreferences.Editor editor = getInstance().preferences.edit();
		final String storageKey = modeStorageKey(mode);

		// Reached only by a Mode other than Unknown that modeStorageKey does not list.
		if (TextUtils.isEmpty(storageKey))
			throw new IllegalArgumentException("Could not map Mode to a storage key value.");

		editor.putBoolean(storageKey, enabled);
		editor.apply();
	}

	/**
	 * Reads the value stored by {@link #setModeEnabled(Mode, boolean)}. Modes without a stored value count as
	 * enabled; {@link Mode#Unknown} is never enabled.
	 *
	 * @return the latest value set in persistent storage.
	 */
	public static synchronized boolean isModeEnabled(@NonNull Mode mode) {
		Preconditions.checkNotNull(mode);

		if (mode == Mode.Unknown)
			return false;

		final SharedPreferences preferences = getInstance().preferences;
		final String storageKey = modeStorageKey(mode);

		if (TextUtils.isEmpty(storageKey))
			throw new IllegalArgumentException("Could not map Mode to a storage key value.");

		// The default of true means every mapped mode counts as enabled until it is explicitly
		// turned off.
		return preferences.getBoolean(storageKey, true);
	}

	/**
	 * @param nickname if present, its trimmed value is stored as the user's nickname and must not be blank; if absent,
	 *                 the stored nickname is replaced with null.
	 */
	public static synchronized void setUserNickname(@NonNull Optional<String> nickname) {
		Preconditions.checkNotNull(nickname);
		// A present value needs at least one non-whitespace character; for example "  ab " is
		// stored as "ab", while "   " throws IllegalArgumentException.
		Preconditions.checkArgument(!nickname.isPresent() || nickname.get().trim().length() > 0);

		final SharedPreferences.Editor editor = getInstance().preferences.edit();
		editor.putString(USER_NICKNAME, nickname.isPresent() ? nickname.get().trim() : null);
		editor.apply();
	}

	public static synchronized void setAgreedToMessagingTerms(boolean hasAgreed) {
		final SharedPreferences.Editor editor = getInstance().preferences.edit();
		editor.putBoolean(AGREED_TO_MESSAGING_TERMS, hasAgreed);
		editor.apply();
	}

	public static synchronized boolean hasAgreedToMessagingTerms() {
		return getInstance().preferences.getBoolean(AGREED_TO_MESSAGING_TERMS, false);
	}

	public static synchronized void setDaldeZoLastViewed(@NonNull Instant instant) {
		Preconditions.checkNotNull(instant);

		final SharedPreferences.Editor editor = getInstance().preferences.edit();
		// Stored as epoch milliseconds, the form getDaldeZoLastViewed reads back.
		editor.putLong(COMMUTER_REPORTS_LAST_VIEWED, instant.getMillis());
		editor.apply();
	}

	@Nullable
	public static Location parseLocation(@Nullable String locationString) {
		if (TextUtils.isEmpty(locationString))
			return null;

		// split takes a regex, so the pipe is escaped; any fields after the second are ignored.
		final String[] segments = locationString.split("\\|");

		if (segments.length < 2)
			return null;

		// Only latitude and longitude are restored; the provider string just labels the object.
		final Location location = new Location("default_preferences");

		try {
			// Throws if a location can't be parsed.
			location.setLatitude(Double.parseDouble(segments[0]));
			location.setLongitude(Double.parseDouble(segments[1]));
		} catch (NumberFormatException e) {
			// Any field that is not a number, for example "abc|13.4", makes the whole value read
			// as null instead of throwing.
			return null;
		}

		return location;
	}
}
