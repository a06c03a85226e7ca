package pellerex.routethink.models;

import android.net.Uri;

import androidx.annotation.RestrictTo;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;

import java.util.List;

import org.joda.time.Instant;
import org.joda.time.Interval;

import pellerex.routethink.utils.JsonTypeName;
import pellerex.routethink.validator.NonEmptyValidation;
import pellerex.routethink.validator.NonNullValidation;
import pellerex.transportapi.FunctionalExtensions;
import pellerex.transportapi.domain.ServiceAlert;
import pellerex.transportapi.domain.ServiceAlertId;
import pellerex.transportapi.domain.TranslatedString;
import pellerex.transportapi.models.EntitySelectorModel;
import pellerex.transportapi.models.TranslationModel;

@RestrictTo(RestrictTo.Scope.LIBRARY)
@JsonTypeName("service_alert")
public final class ServiceAlertIncomingMessage implements DeviceItineraryIncomingMessage {
    @NonEmptyValidation
    @NonNullValidation
    public String serviceAlertId;

    @NonNullValidation
    public String addedOn;
    public String cause;
    public String effect;
    public String url;
    /**
     * Each inner list is read as a start and an end instant string at positions 0 and 1; any
     * further entries are ignored.
     */
    public List<List<String>> activePeriod;

    @NonNullValidation
    public List<TranslationModel> header;
    @NonNullValidation
    public List<TranslationModel> description;
    @NonNullValidation
    public List<EntitySelectorModel> informedEntity;

    /**
     * Returns absent when no periods were sent; otherwise it returns one Interval per inner pair,
     * in the order received.
     */
    private Optional<ImmutableList<Interval>> getActivePeriods() {
        if(activePeriod == null) {
            return Optional.absent();
        }

        // Parsing throws on a malformed instant or an inner list shorter than two, and Joda's
        // Interval throws when the end lies before the start.
        ImmutableList<Interval> result = FunctionalExtensions.map(
            ImmutableList.copyOf(activePeriod),
            it -> new Interval(
                Instant.parse(it.get(0)),
                Instant.parse(it.get(1))));

        return Optional.of(result);
    }

    public ServiceAlert toDomain() {
        ServiceAlertId serviceAlertId = new ServiceAlertId(this.serviceAlertId);
        // A missing cause or effect stays absent, and a present string is mapped through the
        // domain enum's fromString.
        Optional<ServiceAlert.Cause> cause = Optional.fromNullable(this.cause).transform(ServiceAlert.Cause::fromString);
        Optional<ServiceAlert.Effect> effect = Optional.fromNullable(this.effect).transform(ServiceAlert.Effect::fromString);
        // The link is parsed with Uri.parse only when present, so a null url gives an absent
        // Optional.
        Optional<Uri> url = Optional.fromNullable(this.url).transform(Uri::parse);
        // The header and description lists are required: ImmutableList.copyOf throws on a null
        // list or on any null element.
        TranslatedString header = new TranslatedString(FunctionalExtensions.map(ImmutableList.copyOf(this.header), TranslationModel::toDomain));
        TranslatedString description = new TranslatedString(FunctionalExtensions.map(ImmutableList.copyOf(this.description), TranslationModel::toDomain));
        ImmutableList informedEntities = FunctionalExtensions.map(ImmutableList.copyOf(this.informedEntity), EntitySelectorModel::toDomain);
        return new ServiceAlert(
            serviceAlertId,
            Instant.parse(this.addedOn),
            cause,
            effect,
            url,
            header,
            description,
            getActivePeriods(),
            informedEntities);
    }
}
