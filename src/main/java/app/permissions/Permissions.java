/*
 * Holds the state of a set of runtime permissions, keyed by name, and answers questions about the
 * whole set. Instances are built either from the results of a permission request or by checking
 * the current grant of each named permission. The constructor demands at least one entry. Lookups
 * come in two forms: findPermission returns absent for an unknown name, while getPermission
 * throws.
 */
package app.permissions;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.util.Preconditions;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableMap;

public final class Permissions {
    public final ImmutableMap<String, Permission> permissionsByName;

    @NonNull
    public Optional<Permission> findPermission(@NonNull String permission) {
        Preconditions.checkArgument(!TextUtils.isEmpty(permission));
        return Optional.fromNullable(permissionsByName.get(permission));
    }

    public boolean allGranted() {
        for (Permission permission : permissionsByName.values()) {
            if (!permission.isGranted()) {
                return false;
            }
        }
        return true;
    }

    public boolean allPermanentlyDenied() {
        // Unlike the other checks, this one scans every entry with no early exit; the answer is
        // the same either way, true only if each permission is permanently denied.
        boolean permanentlyDenied = true;
        for (Permission permission : permissionsByName.values()) {
            if (!permission.isDeniedPermanently()) {
                permanentlyDenied = false;
            }
        }
        return permanentlyDenied;
    }

    public boolean anyShowRationale() {
        for (Permission permission : permissionsByName.values()) {
            if (permission.isShowRationale()) {
                return true;
            }
        }
        return false;
    }

    @NonNull
    public ImmutableCollection<Permission> getPermissions() {
        return permissionsByName.values();
    }

    @NonNull
    public Permission getPermission(@NonNull String name) throws NullPointerException {
        Preconditions.checkArgument(!TextUtils.isEmpty(name));
        Permission permission = permissionsByName.get(name);
        if (permission == null) {
            throw new NullPointerException("Could not find permission!");
        }
        return permission;
    }

    public Permissions(@NonNull ImmutableMap<String, Permission> permissionsByName) {
        Preconditions.checkNotNull(permissionsByName);
        // An empty map is rejected, so every factory below must add at least one entry.
        Preconditions.checkArgument(permissionsByName.size() >= 1);
        this.permissionsByName = permissionsByName;
    }

    @NonNull
    public static Permissions fromResults(@NonNull Activity activity, @NonNull String[] permissions, @NonNull int[] grantResults, @NonNull String[] permissionsAttempted) {
        ImmutableMap.Builder<String, Permission> builder = ImmutableMap.builder();

        // Empty result arrays mark every attempted permission as plainly denied; if nothing was
        // attempted either, the constructor's size check throws.
        if (grantResults.length == 0 || permissions.length == 0) {
            for (String name : permissionsAttempted) {
                builder.put(name, Permission.denied(name));
            }
            return new Permissions(builder.build());
        }

        // From here the two arrays are paired by index, so their lengths must match.
        Preconditions.checkArgument(grantResults.length == permissions.length);
        for (int i = 0; i < grantResults.length; i++) {
            String name = permissions[i];
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                builder.put(name, Permission.granted(name));
            } else {
                // A refused permission for which the platform still wants a rationale shown is
                // recorded as SHOW_RATIONALE; any other refusal is recorded as permanently denied.
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, name)) {
                    builder.put(name, Permission.showRationale(name));
                } else {
                    builder.put(name, Permission.deniedPermanently(name));
                }
            }
        }

        return new Permissions(builder.build());
    }

    @NonNull
    public static Permissions forPermissions(@NonNull Activity activity, @NonNull String ... permissions) {
        // At least one name is required, and a repeated name makes ImmutableMap's build throw on
        // the duplicate key.
        Preconditions.checkArgument(permissions.length >= 1);
        ImmutableMap.Builder<String, Permission> builder = ImmutableMap.builder();
        for (String permission : permissions) {
            // Only the current grant is checked, so this factory yields only granted or plainly
            // denied states, never rationale or permanent denial.
            boolean isGranted = ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
            if (isGranted) {
                builder.put(permission, Permission.granted(permission));
            } else {
                builder.put(permission, Permission.denied(permission));
            }
        }

        return new Permissions(builder.build());
    }
}
