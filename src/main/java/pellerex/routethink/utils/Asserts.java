package pellerex.routethink.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import b.b.h0;
import b.b.p0;
import b.j.d.c_2;

@p0(p0.a_2.LIBRARY)
public final class Asserts {

    /**
     * The permission name is substituted for %s.
     */
    public static final String PERMISSION_ASSERTION_FAILURE_MESSAGE = "Expected SDK to have been granted the %s permission before this class was instantiated";

    /**
     * Throws SecurityException unless the permission is reported as granted, so callers can check
     * once and then use permission-guarded APIs freely.
     */
    public static void checkHasPermission(@h0 Context context, @h0 String permission) {
        if (c_2.a(context, permission) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException(String.format(PERMISSION_ASSERTION_FAILURE_MESSAGE, permission));
        }
    }
}
