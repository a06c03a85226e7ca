// Stand-in for Fabric, the kit loader of the Crashlytics service, which is not served here: it
// keeps the kits the app starts with.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Fabric {
    /** A kit that Fabric starts. */
    public interface Kit {
    }

    private static final Map<Class<?>, Kit> kits = new ConcurrentHashMap<>();

    private Fabric() {
    }

    public static void with(Context context, Kit... started) {
        for (Kit kit : started) {
            kits.put(kit.getClass(), kit);
        }
    }

    public static <T extends Kit> T getKit(Class<T> type) {
        return type.cast(kits.get(type));
    }
}
