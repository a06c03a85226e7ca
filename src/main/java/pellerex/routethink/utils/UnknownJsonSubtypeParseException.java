/*
 * Signals a label with no registered subtype; as its own JsonParseException subtype, it lets
 * JsonDeserializer.fromJson catch just this case.
 */
package pellerex.routethink.utils;

import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class UnknownJsonSubtypeParseException extends JsonParseException {

    public UnknownJsonSubtypeParseException(Type baseType, String label) {
        super("cannot deserialize " + baseType
                + " subtype named " + label + "; did you forget to register a subtype?");
    }
}
