/*
 * Turns Gson JSON trees into typed objects and passes each to Validator.validate; the Gson
 * instance is built once from the supplier at construction and shared by both methods, and
 * fromJson wraps fromJsonUnsafe so an unregistered subtype label yields an absent result instead
 * of an exception.
 */
package pellerex.routethink.utils;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import com.google.common.base.Optional;
import com.google.common.base.Supplier;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import pellerex.routethink.validator.ValidationResult;
import pellerex.routethink.validator.Validator;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class JsonDeserializer {

    public final Gson gson;

    public JsonDeserializer(Supplier<Gson> gsonSupplier) {
        gson = gsonSupplier.get();
    }

    public <T> Optional<ValidationResult<T>> fromJson(@Nullable JsonElement json, @NonNull Class<T> classOfT) {
        try {
            return Optional.of(fromJsonUnsafe(json, classOfT));
        } catch (UnknownJsonSubtypeParseException e) {
            // Only the unknown-subtype failure is caught and logged; any other parse exception,
            // such as a missing type field, still reaches the caller.
            Log.w("ROUTETHINKAPI", e.getMessage());
        }

        return Optional.absent();
    }


    public <T> ValidationResult<T> fromJsonUnsafe(@Nullable JsonElement json, @NonNull Class<T> classOfT) {
        T result = gson.fromJson(json, classOfT);
        return Validator.validate(result);
    }
}
