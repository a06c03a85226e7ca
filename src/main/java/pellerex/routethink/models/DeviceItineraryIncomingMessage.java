/*
 * Marker interface that groups the itinerary-related incoming messages. Its JsonBaseType
 * annotation lists the eight concrete classes that share it as a base type, and each of those
 * classes carries its own JsonTypeName tag.
 */
package pellerex.routethink.models;

import androidx.annotation.RestrictTo;

import pellerex.routethink.utils.JsonBaseType;

@RestrictTo(RestrictTo.Scope.LIBRARY)
@JsonBaseType({
        DeviceClearedItineraryIncomingMessage.class,
        DeviceLocationUpdatedIncomingMessage.class,
        DeviceRerouteAdvisedIncomingMessage.class,
        DeviceStartedItineraryIncomingMessage.class,
        DeviceStateChangedIncomingMessage.class,
        DeviceTripOffsetChangedIncomingMessage.class,
        TripUpdateIncomingMessage.class,
        ServiceAlertIncomingMessage.class
})
public interface DeviceItineraryIncomingMessage extends IncomingMessage {

}
