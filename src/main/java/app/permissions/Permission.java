/*
 * Holds one runtime permission by name together with the outcome of checking or requesting it,
 * stored as one of four int states. Static factories build each state, and each predicate tests
 * for one state. Two instances are equal when both name and state match, and hashCode uses the
 * same pair, so instances compare by value and can serve as keys.
 */
package app.permissions;

import android.Manifest;
import android.text.TextUtils;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.StringDef;
import androidx.core.util.Preconditions;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Objects;

public final class Permission {
    public static final int STATE_DENIED = 0;
    public static final int STATE_SHOW_RATIONALE = 1;
    public static final int STATE_DENIED_PERMANENTLY = 2;
    public static final int STATE_GRANTED = 3;

    /**
     * Retained in source only, so it guides lint checks on arguments; any int still compiles and
     * is stored as given.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({STATE_DENIED, STATE_SHOW_RATIONALE, STATE_DENIED_PERMANENTLY, STATE_GRANTED})
    public @interface PermissionStatusDef {}

    public final static String FINE_LOCATION = Manifest.permission.ACCESS_FINE_LOCATION;
    public final @PermissionStatusDef int state;

    @NonNull public final String name;

    public Permission(@NonNull String name, @PermissionStatusDef int state) {
        // An empty or null name is rejected with an IllegalArgumentException, because
        // TextUtils.isEmpty treats null as empty.
        Preconditions.checkArgument(!TextUtils.isEmpty(name));
        this.name = name;
        this.state = state;
    }

    public static Permission denied(@NonNull String name) {
        return new Permission(name, STATE_DENIED);
    }

    public static Permission deniedPermanently(@NonNull String name) {
        return new Permission(name, STATE_DENIED_PERMANENTLY);
    }

    public static Permission showRationale(@NonNull String name) {
        return new Permission(name, STATE_SHOW_RATIONALE);
    }

    public static Permission granted(@NonNull String name) {
        return new Permission(name, STATE_GRANTED);
    }

    public boolean isGranted() {
        return state == STATE_GRANTED;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Permission that = (Permission) o;
        return state == that.state &&
                name.equals(that.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, state);
    }

    @NonNull
    public String getName() {
        return name;
    }

    /**
     * Did the user simply deny the permission?
     */
    public boolean isDenied() {
        return state == STATE_DENIED;
    }

    /**
     * Did the user deny the permission with the "never ask again" option?
     */
    public boolean isDeniedPermanently() {
        return state == STATE_DENIED_PERMANENTLY;
    }

    /**
     * Should a rationale be shown before asking a permission?
     */
    public boolean isShowRationale() {
        return state == STATE_SHOW_RATIONALE;
    }

    /**
     * Limits string arguments, for lint only, to the one permission constant declared above.
     */
    @Retention(RetentionPolicy.SOURCE)
    @StringDef({FINE_LOCATION})
    public @interface PermissionTypeDef {}
}
