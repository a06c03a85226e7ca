package app.analytics;

import androidx.annotation.NonNull;

import c.a.a.h_2;

import com.google.common.base.Optional;

/**
 * Provides methods for tracking analytics events built by their builders.
 *
 * @see NavigateEventBuilder
 * @see ButtonClickEventBuilder
 */
public interface AnalyticsEventTracker {

    /**
     * Is this tracker enabled and ready for use?
     */
    boolean isEnabled();

    /**
     * Tracks a navigation event built by the given builder.
     */
    @NonNull
    Optional<h_2> track(@NonNull NavigateEventBuilder builder);

    /**
     * Tracks a button-click event built by the given builder.
     */
    @NonNull
    Optional<h_2> track(@NonNull ButtonClickEventBuilder builder);
}
