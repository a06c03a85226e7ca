/*
 * Guards code that needs a runtime permission: checkHasPermission asks ContextCompat whether the
 * context holds the permission and throws a SecurityException naming it otherwise, so callers can
 * assert before doing permission-bound work.
 */
package pellerex.routethink.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;
import androidx.core.content.ContextCompat;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class Asserts {

    /**
     * Formatted with the permission name as its single %s argument.
     */
    public static final String PERMISSION_ASSERTION_FAILURE_MESSAGE = "Expected SDK to have been granted the %s permission before this class was instantiated";

    public static void checkHasPermission(@NonNull Context context, @NonNull String permission) {
        if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException(String.format(PERMISSION_ASSERTION_FAILURE_MESSAGE, permission));
        }
    }
}
