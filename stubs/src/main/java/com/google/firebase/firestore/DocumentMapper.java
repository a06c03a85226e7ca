// Stand-in for Firestore (not served here): turns objects into stored field maps and back. A class
// is read and written through its public fields, each under its @PropertyName (else its own name);
// numbers are stored as Long or Double; a null @ServerTimestamp Date is set to the time of writing.
package com.google.firebase.firestore;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class DocumentMapper {
    private DocumentMapper() {
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> toMap(Object object) {
        if (object instanceof Map) {
            return (Map<String, Object>) encode(object, false);
        }
        Map<String, Object> fields = new LinkedHashMap<>();
        for (Field field : fieldsOf(object.getClass())) {
            try {
                fields.put(nameOf(field), encode(field.get(object), field.isAnnotationPresent(ServerTimestamp.class)));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return fields;
    }

    static Object encode(Object value, boolean serverTimestamp) {
        if (value == null) {
            // A null @ServerTimestamp field gets this device's clock when it is mapped, whereas
            // Firestore stores a marker that its server replaces with the server's own time.
            return serverTimestamp ? new Date() : null;
        }
        if (value instanceof String || value instanceof Boolean || value instanceof GeoPoint) {
            return value;
        }
        if (value instanceof Double || value instanceof Float) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof Date) {
            return new Date(((Date) value).getTime());
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        if (value instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                // Keys of any type are turned into strings here, while Firestore refuses a map
                // whose keys are not strings.
                map.put(String.valueOf(entry.getKey()), encode(entry.getValue(), false));
            }
            return map;
        }
        if (value instanceof Collection) {
            List<Object> list = new ArrayList<>();
            for (Object item : (Collection<?>) value) {
                list.add(encode(item, false));
            }
            return list;
        }
        // An array falls through to here and becomes an empty map, where Firestore throws.
        return toMap(value);
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> copy(Map<String, Object> stored) {
        return (Map<String, Object>) encode(stored, false);
    }

    /** Writes the source's fields into the target, nested maps field by field. */
    @SuppressWarnings("unchecked")
    static void merge(Map<String, Object> target, Map<String, Object> source) {
        for (Map.Entry<String, Object> entry : source.entrySet()) {
            Object old = target.get(entry.getKey());
            if (old instanceof Map && entry.getValue() instanceof Map) {
                merge((Map<String, Object>) old, (Map<String, Object>) entry.getValue());
            } else {
                target.put(entry.getKey(), entry.getValue());
            }
        }
    }

    static <T> T toObject(Map<String, Object> data, Class<T> type) {
        try {
            T object = type.getDeclaredConstructor().newInstance();
            for (Field field : fieldsOf(type)) {
                String name = nameOf(field);
                if (data.containsKey(name)) {
                    Object value = decode(data.get(name), field.getGenericType());
                    if (value != null || !field.getType().isPrimitive()) {
                        field.set(object, value);
                    }
                }
            }
            return object;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not deserialize object of class " + type.getName(), e);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object decode(Object value, Type type) {
        Class<?> raw = type instanceof ParameterizedType
                ? (Class<?>) ((ParameterizedType) type).getRawType() : (Class<?>) type;
        if (value == null) {
            return null;
        }
        if (raw == double.class || raw == Double.class) {
            return ((Number) value).doubleValue();
        }
        if (raw == float.class || raw == Float.class) {
            return ((Number) value).floatValue();
        }
        if (raw == long.class || raw == Long.class) {
            return ((Number) value).longValue();
        }
        if (raw == int.class || raw == Integer.class) {
            // A long outside the int range is silently truncated here, while Firestore throws for
            // a value out of 32-bit range.
            return ((Number) value).intValue();
        }
        if (raw.isEnum()) {
            return Enum.valueOf((Class<Enum>) raw, (String) value);
        }
        if (Map.class.isAssignableFrom(raw)) {
            Type valueType = type instanceof ParameterizedType
                    ? ((ParameterizedType) type).getActualTypeArguments()[1] : Object.class;
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
                map.put(entry.getKey(), decode(entry.getValue(), valueType));
            }
            return map;
        }
        if (List.class.isAssignableFrom(raw)) {
            Type itemType = type instanceof ParameterizedType
                    ? ((ParameterizedType) type).getActualTypeArguments()[0] : Object.class;
            List<Object> list = new ArrayList<>();
            for (Object item : (List<Object>) value) {
                list.add(decode(item, itemType));
            }
            return list;
        }
        if (value instanceof Map && raw != Object.class) {
            return toObject((Map<String, Object>) value, raw);
        }
        if (raw == boolean.class) {
            return value;
        }
        if (!raw.isInstance(value)) {
            throw new RuntimeException("Field of type " + raw.getName() + " cannot hold " + value.getClass().getName());
        }
        return value;
    }

    private static List<Field> fieldsOf(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        // Only public fields are read and written here, while Firestore also uses public getters
        // and setters and skips members marked @Exclude.
        for (Field field : type.getFields()) {
            int modifiers = field.getModifiers();
            if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers)) {
                fields.add(field);
            }
        }
        return fields;
    }

    private static String nameOf(Field field) {
        PropertyName name = field.getAnnotation(PropertyName.class);
        return name != null ? name.value() : field.getName();
    }
}
