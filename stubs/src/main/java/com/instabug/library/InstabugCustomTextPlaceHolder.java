// Stand-in for the Instabug SDK (not served here): the app's own texts for places in the SDK's
// screens, by key. The app sets none, so the SDK's own texts are shown.
package com.instabug.library;

import java.util.EnumMap;
import java.util.Map;

public class InstabugCustomTextPlaceHolder {
    public enum Key {
        SURVEYS_CUSTOM_THANKS_TITLE,
        SURVEYS_CUSTOM_THANKS_SUBTITLE,
        SURVEYS_STORE_RATING_THANKS_TITLE,
        SURVEYS_STORE_RATING_THANKS_SUBTITLE
    }

    private static final InstabugCustomTextPlaceHolder CURRENT = new InstabugCustomTextPlaceHolder();

    private final Map<Key, String> texts = new EnumMap<>(Key.class);

    /** The custom texts in use. */
    public static InstabugCustomTextPlaceHolder current() {
        return CURRENT;
    }

    public String get(Key key) {
        return texts.get(key);
    }
}
