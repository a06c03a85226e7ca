/*
 * Lets Gson read and write a class hierarchy by storing a label field in each JSON object.
 * Subtypes are registered with labels into two mirrored maps, directly or from @JsonBaseType and
 * @JsonTypeName annotations, and registration must finish before Gson calls create, which copies
 * the maps into per-label and per-class delegate adapters. On read the label selects the delegate;
 * on write the runtime class selects it, and the label is inserted or left as the delegate
 * produced it, depending on maintainType.
 */
package pellerex.routethink.utils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import com.google.common.base.Preconditions;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.internal.Streams;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class RuntimeTypeAdapterFactory<T> implements TypeAdapterFactory {

    public final Class<?> baseType;
    public final String typeFieldName;
    public final boolean maintainType;

    /**
     * Kept in step with subtypeToLabel by registerSubtype, so each label maps to exactly one class
     * and back; iteration follows registration order.
     */
    public final Map<String, Class<?>> labelToSubtype = new LinkedHashMap<String, Class<?>>();
    public final Map<Class<?>, String> subtypeToLabel = new LinkedHashMap<Class<?>, String>();

    public RuntimeTypeAdapterFactory(Class<?> baseType, String typeFieldName, boolean maintainType) {
        if (typeFieldName == null || baseType == null) {
            throw new NullPointerException();
        }
        this.baseType = baseType;
        this.typeFieldName = typeFieldName;
        this.maintainType = maintainType;
    }

    @NonNull
    public static String getLabel(@NonNull Class<?> classType) {
        return Preconditions.checkNotNull(classType.getAnnotation(JsonTypeName.class)).value();
    }

    @NonNull
    public static <T> RuntimeTypeAdapterFactory<T> of(Class<T> baseType, String typeFieldName, boolean isErased) {
        return new RuntimeTypeAdapterFactory<>(baseType, typeFieldName, isErased);
    }

    @NonNull
    public static <T> RuntimeTypeAdapterFactory<T> of(Class<T> baseType, String typeFieldName) {
        return new RuntimeTypeAdapterFactory<T>(baseType, typeFieldName, false);
    }

    @NonNull
    public static <T> RuntimeTypeAdapterFactory<T> of(Class<T> baseType) {
        return new RuntimeTypeAdapterFactory<T>(baseType, "type", false);
    }

    @NonNull
    public static <T> RuntimeTypeAdapterFactory<T> ofAnnotated(Class<T> baseClass) {
        JsonBaseType annotation = baseClass.getAnnotation(JsonBaseType.class);
        Preconditions.checkNotNull(annotation);
        RuntimeTypeAdapterFactory<T> out = new RuntimeTypeAdapterFactory<>(baseClass, annotation.typeFieldName(), annotation.maintainType());
        for (Class<?> subClass : annotation.value()) {
            Preconditions.checkNotNull(subClass);
            Preconditions.checkArgument(baseClass.isAssignableFrom(subClass), "Expected %s to be a subtype of %s", subClass.getName(), baseClass.getName());

            @SuppressWarnings("unchecked")
            RuntimeTypeAdapterFactory<T> withSubtype = out.registerSubtypeUsingAnnotation(subClass.asSubclass(baseClass));
            out = withSubtype;
        }
        return out;
    }

    @NonNull
    public RuntimeTypeAdapterFactory<T> registerSubtypeUsingAnnotation(@NonNull Class<? extends T> subClass) {
        return registerSubtype(subClass, getLabel(subClass));
    }

    @NonNull
    public RuntimeTypeAdapterFactory<T> registerSubtype(@NonNull Class<? extends T> subClass) {
        return registerSubtype(subClass, subClass.getSimpleName());
    }

    @NonNull
    public RuntimeTypeAdapterFactory<T> registerSubtype(Class<? extends T> subtype, String label) {
        if (subtype == null || label == null) {
            throw new NullPointerException();
        }
        // Reusing either a class or a label, for example a second class under an existing label,
        // is rejected so lookups in both directions stay unambiguous.
        if (subtypeToLabel.containsKey(subtype) || labelToSubtype.containsKey(label)) {
            throw new IllegalArgumentException("types and labels must be unique");
        }
        labelToSubtype.put(label, subtype);
        subtypeToLabel.put(subtype, label);
        return this;
    }

    @Override
    @Nullable
    @SuppressWarnings("unchecked") // we use a runtime check to make sure the 'T's equal
    public <R> TypeAdapter<R> create(Gson gson, TypeToken<R> type) {
        // Only the exact base type is handled; subtypes and other types get null so Gson asks the
        // next factory.
        if (type.getRawType() != baseType) {
            return null;
        }

        final Map<String, TypeAdapter<?>> labelToDelegate
                = new LinkedHashMap<String, TypeAdapter<?>>();
        final Map<Class<?>, TypeAdapter<?>> subtypeToDelegate
                = new LinkedHashMap<Class<?>, TypeAdapter<?>>();
        for (Entry<String, Class<?>> entry : labelToSubtype.entrySet()) {
            // Passing this factory makes Gson skip it when finding each subtype's adapter, so
            // subtypes get the adapter that would otherwise apply instead of recursing here.
            TypeAdapter<?> delegate = gson.getDelegateAdapter(this, TypeToken.get(entry.getValue()));
            labelToDelegate.put(entry.getKey(), delegate);
            subtypeToDelegate.put(entry.getValue(), delegate);
        }

        // nullSafe wraps the adapter so JSON null reads as null and a null value writes JSON null
        // without reaching read or write.
        return new TypeAdapter<R>() {
            @Override
            public R read(JsonReader in) {
                // The object is parsed into a tree first because the label can appear anywhere
                // among its fields; a non-object input fails in getAsJsonObject.
                JsonElement jsonElement = Streams.parse(in);
                JsonElement labelJsonElement;
                // With maintainType the label stays so the subtype can bind it to its own field;
                // otherwise it is removed, e.g. {"type":"circle","r":2} reaches the circle
                // delegate as {"r":2}.
                if (maintainType) {
                    labelJsonElement = jsonElement.getAsJsonObject().get(typeFieldName);
                } else {
                    labelJsonElement = jsonElement.getAsJsonObject().remove(typeFieldName);
                }

                if (labelJsonElement == null) {
                    throw new JsonParseException("cannot deserialize " + baseType
                            + " because it does not define a field named " + typeFieldName);
                }
                String label = labelJsonElement.getAsString();

                @SuppressWarnings("unchecked") // registration requires that subtype extends T
                        TypeAdapter<R> delegate = (TypeAdapter<R>) labelToDelegate.get(label);
                // An unregistered label throws UnknownJsonSubtypeParseException, which
                // JsonDeserializer.fromJson catches, while a missing label field throws a plain
                // JsonParseException.
                if (delegate == null) {
                    throw new UnknownJsonSubtypeParseException(baseType, label);
                }
                return delegate.fromJsonTree(jsonElement);
            }

            @Override
            public void write(JsonWriter writer, R value) throws IOException {
                // Lookup uses the exact runtime class, so a subclass of a registered subtype is
                // not found and fails below.
                Class<?> srcType = value.getClass();
                String label = subtypeToLabel.get(srcType);
                @SuppressWarnings("unchecked") // registration requires that subtype extends R
                        TypeAdapter<R> delegate = (TypeAdapter<R>) subtypeToDelegate.get(srcType);
                if (delegate == null) {
                    throw new JsonParseException("cannot serialize " + srcType.getName()
                            + "; did you forget to register a subtype?");
                }
                JsonElement jsonElement = delegate.toJsonTree(value).getAsJsonObject();

                // With maintainType the delegate's output is written unchanged, so a label appears
                // only if the subtype itself serializes the type field.
                if (maintainType) {
                    Streams.write(jsonElement, writer);
                } else {
                    // The label goes first, then the delegate's fields in order; output that
                    // already has the type field is rejected rather than overwritten.
                    JsonObject jsonObject = new JsonObject();
                    if (jsonElement.getAsJsonObject().has(typeFieldName)) {
                        throw new JsonParseException("cannot serialize " + srcType.getName()
                                + " because it already defines a field named " + typeFieldName);
                    }
                    jsonObject.add(typeFieldName, new JsonPrimitive(label));
                    for (Entry<String, JsonElement> e : jsonElement.getAsJsonObject().entrySet()) {
                        jsonObject.add(e.getKey(), e.getValue());
                    }
                    Streams.write(jsonObject, writer);
                }


            }
        }.nullSafe();
    }
}
