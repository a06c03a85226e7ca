// Stand-in for the Instabug SDK (not served here): list helpers.
package com.instabug.library.util;

import java.util.List;

public final class ListUtils {
    private ListUtils() {
    }

    /** The element at the index, or null when the list is null or the index outside it. */
    public static <T> T safeGet(List<T> list, int index) {
        return list != null && index >= 0 && index < list.size() ? list.get(index) : null;
    }
}
