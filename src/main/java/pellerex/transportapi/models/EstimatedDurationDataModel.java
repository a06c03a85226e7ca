/*
 * Carries duration estimates from a response: headway, the upper bound on total headway, transit
 * duration and the extra transit time on top of it, each as an integer.
 */
package pellerex.transportapi.models;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import org.joda.time.Duration;

import pellerex.transportapi.domain.EstimatedDurationData;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class EstimatedDurationDataModel implements ResponseModel<EstimatedDurationData> {
    public int headway;
    public int headwayUpperBoundTotal;
    public int transitDuration;
    public int transitUpperBoundExtra;

    public int getHeadway() {
        return this.headway;
    }

    public int getHeadwayUpperBoundTotal() {
        return this.headwayUpperBoundTotal;
    }

    public int getTransitDuration() {
        return this.transitDuration;
    }

    public int getTransitUpperBoundExtra() {
        return this.transitUpperBoundExtra;
    }

    @NonNull
    @Override
    public EstimatedDurationData toDomain() {
        // Each integer is read as seconds: 90 becomes a Duration of 90,000 ms. A field missing
        // from the response stays 0 and becomes a zero duration.
        return new EstimatedDurationData(
                Duration.standardSeconds(this.headway),
                Duration.standardSeconds(this.headwayUpperBoundTotal),
                Duration.standardSeconds(this.transitDuration),
                Duration.standardSeconds(this.transitUpperBoundExtra));
    }
}
