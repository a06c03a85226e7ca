package app.analytics;

import androidx.annotation.NonNull;

import com.flurry.android.FlurryEventRecordStatus;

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
    boolean isTrackingEnabled();

    /**
     * Tracks a navigation event built by the given builder.
     */
    @NonNull
    Optional<FlurryEventRecordStatus> track(@NonNull NavigateEventBuilder builder);

    /**
     * Tracks a button-click event built by the given builder.
     */
    @NonNull
    Optional<FlurryEventRecordStatus> track(@NonNull ButtonClickEventBuilder builder);
}
