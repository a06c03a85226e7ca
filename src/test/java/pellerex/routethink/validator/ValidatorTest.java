package pellerex.routethink.validator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.common.collect.ImmutableList;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import pellerex.routethink.models.DeviceConnectedIncomingMessage;
import pellerex.routethink.models.TripKeyMessageModel;

public class ValidatorTest {

    /** A hub message shape using every field rule the models use. */
    static final class Sample {
        @RegexValidation("[a-z]+")
        String code = "abc";
        @LengthValidation(minLegth = 1, maxLength = 2)
        List<String> tags = new ArrayList<>(ImmutableList.of("x"));
        @OneOfValidation(caseSensitive = false, value = {"Walking", "InTransit"})
        String state = "INTRANSIT";
        @NestedValidation
        TripKeyMessageModel trip = new TripKeyMessageModel("trip-1", 0);
    }

    @Test
    public void messageWithEveryRuleKeptIsValid() {
        ValidationResult<Sample> result = Validator.validate(new Sample());
        assertTrue(result.getErrors().toString(), result.isValid());
    }

    @Test
    public void eachBrokenRuleIsReportedOnItsField() {
        Sample sample = new Sample();
        sample.code = "ab1";           // the whole string must match
        sample.tags.addAll(ImmutableList.of("y", "z"));  // three is over the maximum of two
        sample.state = "Flying";       // not one of the allowed values
        sample.trip = new TripKeyMessageModel("", -1);    // nested: empty id and negative number

        ValidationResult<Sample> result = Validator.validate(sample);

        assertFalse(result.isValid());
        List<String> fields = new ArrayList<>();
        for (ValidationError error : result.getErrors()) fields.add(error.getFieldName());
        assertEquals(ImmutableList.of("code", "tags", "state", "trip").size(), fields.size());
        assertTrue(fields.containsAll(ImmutableList.of("code", "tags", "state", "trip")));
        ValidationError nested = result.getErrors().get(fields.indexOf("trip"));
        assertEquals(2, nested.getInnerErrors().size());
    }

    @Test
    public void missingRequiredValuesAreRejected() {
        // NonEmpty: a null or empty device id fails; a nested field that is null fails too.
        assertFalse(Validator.validate(new DeviceConnectedIncomingMessage()).isValid());
        Sample sample = new Sample();
        sample.trip = null;
        sample.code = null;
        ValidationResult<Sample> result = Validator.validate(sample);
        assertEquals(2, result.getErrors().size());
    }
}
