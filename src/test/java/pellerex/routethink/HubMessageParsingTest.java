/*
 * Checks how incoming hub JSON becomes models. JsonDeserializer picks the model class from the
 * "type" field and returns an Optional holding a ValidationResult.
 * RouteThinkApi.throwIfValidationError then unwraps a valid result or throws
 * NonCompliantModelException. The tests also cover an unknown type, which gives an empty Optional,
 * and an "error" subscription response, which is turned into SubscriptionFailureException.
 */
package pellerex.routethink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.common.base.Optional;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import pellerex.routethink.domain.DeviceStateChange;
import pellerex.routethink.models.DeviceItineraryIncomingMessage;
import pellerex.routethink.models.DeviceStateChangedIncomingMessage;
import pellerex.routethink.models.NonCompliantModelException;
import pellerex.routethink.models.SubscriptionResponseMessage;
import pellerex.routethink.utils.JsonDeserializer;
import pellerex.routethink.validator.ValidationResult;

/** Hub messages as RouteThinkApi reads them: by type name, then validated. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HubMessageParsingTest {

    /**
     * The deserializer builds its Gson through RouteThinkApi.createGson, so these tests read JSON
     * with the configuration the API itself uses.
     */
    private final JsonDeserializer deserializer = new JsonDeserializer(RouteThinkApi::createGson);

    private static JsonElement json(String text) {
        return JsonParser.parseString(text);
    }

    @Test
    public void messageIsReadAsTheTypeItsNameGives() {
        // The Optional is present because the type name is known; get() unwraps it, and
        // throwIfValidationError hands the model back because every rule holds.
        DeviceItineraryIncomingMessage message = RouteThinkApi.throwIfValidationError(deserializer.fromJson(
                json("{\"type\":\"device_state_changed\",\"state\":\"intransit\",\"legIndex\":1}"),
                DeviceItineraryIncomingMessage.class).get());

        assertTrue(message instanceof DeviceStateChangedIncomingMessage);
        // The lowercase "intransit" still maps to State.InTransit, and the plain number 1 becomes
        // Optional.of(1).
        DeviceStateChange change = ((DeviceStateChangedIncomingMessage) message).toDomain();
        assertEquals(DeviceStateChange.State.InTransit, change.state);
        assertEquals(Optional.of(1), change.legIndex);
    }

    @Test
    public void nonCompliantMessageIsRejected() {
        // A latitude beyond 90 degrees and a negative speed break the model's rules.
        ValidationResult<DeviceItineraryIncomingMessage> result = deserializer.fromJson(json(
                "{\"type\":\"device_location\",\"deviceId\":\"d1\",\"timestamp\":\"2026-01-01T00:00:00Z\","
                        + "\"latitude\":123.0,\"longitude\":25.6,\"heading\":0,\"speed\":-1}"),
                DeviceItineraryIncomingMessage.class).get();
        assertFalse(result.isValid());
        // Exactly two errors, one for latitude 123.0 and one for speed -1; the fields that keep
        // their rules add nothing to the list.
        assertEquals(2, result.getErrors().size());
        try {
            RouteThinkApi.throwIfValidationError(result);
            fail("a non-compliant message must not get through");
        } catch (NonCompliantModelException expected) {
            // the stream ends with this error
        }
    }

    @Test
    public void unknownTypeIsSkippedAndSubscriptionErrorFails() {
        // An unrecognised type name yields an absent Optional rather than an error, so the caller
        // can skip such a message.
        assertFalse(deserializer.fromJson(json("{\"type\":\"device_teleported\"}"), DeviceItineraryIncomingMessage.class).isPresent());

        // fromJsonUnsafe returns the ValidationResult directly, without the Optional wrapper used
        // for itinerary messages.
        SubscriptionResponseMessage response = RouteThinkApi.throwIfValidationError(deserializer.fromJsonUnsafe(
                json("{\"type\":\"error\",\"message\":\"Unknown feature\"}"), SubscriptionResponseMessage.class));
        try {
            // The "error" response passes validation; only this call turns it into a failure that
            // carries the server's message text.
            RouteThinkApi.throwErrorIfSubscriptionError(response);
            fail("a subscription error must fail the request");
        } catch (SubscriptionFailureException expected) {
            assertEquals("Unknown feature", expected.getMessage());
        }
    }
}
