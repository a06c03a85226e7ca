// Stand-in for the Instabug SDK (not served here): the text for a place in its screens, which is
// the app's custom text for that key if it set one, else the SDK's own.
package com.instabug.library.util;

import com.instabug.library.InstabugCustomTextPlaceHolder;

public final class PlaceHolderUtils {
    private PlaceHolderUtils() {
    }

    public static String getPlaceHolder(InstabugCustomTextPlaceHolder.Key key, String defaultText) {
        String custom = InstabugCustomTextPlaceHolder.current().get(key);
        return custom != null ? custom : defaultText;
    }
}
