// Stand-in for the Instabug SDK (not served here): the app's own texts for places in the SDK's
// screens, by key.
package com.instabug.library;

public class InstabugCustomTextPlaceHolder {
    public enum Key {
        SURVEYS_CUSTOM_THANKS_TITLE,
        SURVEYS_CUSTOM_THANKS_SUBTITLE,
        SURVEYS_STORE_RATING_THANKS_TITLE,
        SURVEYS_STORE_RATING_THANKS_SUBTITLE
    }
}
