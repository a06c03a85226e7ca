/*
 * Converts a deserialized service alert into a domain ServiceAlert. Timestamps are parsed into
 * Joda Instants and Intervals, and optional fields become Optionals. Header and description
 * translation lists become TranslatedStrings, and informed entities become EntitySelectors. The
 * id, addedOn, header, description and informedEntity values are required by the conversion, while
 * cause, effect, url and activePeriod may be null.
 */
package pellerex.transportapi.models;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;

import java.util.List;

import org.joda.time.Instant;
import org.joda.time.Interval;

import pellerex.transportapi.FunctionalExtensions;
import pellerex.transportapi.domain.EntitySelector;
import pellerex.transportapi.domain.ServiceAlert;
import pellerex.transportapi.domain.ServiceAlertId;
import pellerex.transportapi.domain.TranslatedString;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class ServiceAlertModel implements ResponseModel<ServiceAlert> {
    public String serviceAlertId;
    public List<TranslationModel> description;
    public List<TranslationModel> header;
    /**
     * Parsed with Instant.parse, so it must be an ISO-8601 timestamp string.
     */
    public String addedOn;
    @Nullable
    public List<List<String>> activePeriod;
    public List<EntitySelectorModel> informedEntity;
    @Nullable
    public String url;
    @Nullable
    public String cause;
    @Nullable
    public String effect;

    /**
     * Extract the formatted start and ending times for a service alert.
     *
     * @return The formatted start and ending times for a service alert if they exist, else absent.
     */
    private Optional<ImmutableList<Interval>> getActivePeriods() {
        // A null activePeriod gives absent, while an empty list gives a present empty list, so the
        // two cases stay distinct.
        if(activePeriod == null) {
            return Optional.absent();
        }

        final ImmutableList<Interval> formattedIntervals =
                FunctionalExtensions.map(ImmutableList.copyOf(activePeriod),
                ts -> new Interval(Instant.parse(ts.get(0)), Instant.parse(ts.get(1))));
        return Optional.of(formattedIntervals);
    }

    @NonNull
    @Override
    public ServiceAlert toDomain() {
        final ServiceAlertId id = new ServiceAlertId(serviceAlertId);
        final Instant addedOnInstant = Instant.parse(addedOn);
        // Cause and effect are only parsed when present, so a null string becomes absent and never
        // reaches fromString.
        final Optional<ServiceAlert.Cause> formattedCause = Optional.fromNullable(cause).transform(ServiceAlert.Cause::fromString);
        final Optional<ServiceAlert.Effect> formattedEffect = Optional.fromNullable(effect).transform(ServiceAlert.Effect::fromString);
        // Uri.parse does not validate, so any non-null url string yields a Uri.
        final Optional<Uri> formattedUrl = Optional.fromNullable(url).transform(Uri::parse);

        final Optional<ImmutableList<Interval>> formattedActivePeriods = getActivePeriods();

        // ImmutableList.copyOf throws NullPointerException on a null list or null element, so
        // header, description and informedEntity must all be present.
        final TranslatedString formattedHeaders = new TranslatedString(FunctionalExtensions.map(ImmutableList.copyOf(header), TranslationModel::toDomain));
        final TranslatedString formattedDescription = new TranslatedString(FunctionalExtensions.map(ImmutableList.copyOf(description), TranslationModel::toDomain));
        final ImmutableList<EntitySelector> formattedEntities = FunctionalExtensions.map(ImmutableList.copyOf(informedEntity), EntitySelectorModel::toDomain);

        return new ServiceAlert(id, addedOnInstant, formattedCause, formattedEffect, formattedUrl, formattedHeaders, formattedDescription, formattedActivePeriods, formattedEntities);
    }
}
