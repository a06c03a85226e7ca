package app.map;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.common.base.Preconditions;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

/**
 * Helper class for checking permissions and respectively calling on given delegates.
 *
 */

public final class PermissionChecker
{
    private final List<String> permissions;

    @Nullable
    private Runnable grantedAction;

    @Nullable
    private Runnable deniedAction;

    @Nullable
    private SecurityErrorListener errorListener;

    @NonNull
    private final Context context;

    public PermissionChecker(@NonNull Context context)
    {
        this.permissions = new ArrayList<>();
        this.context = context;
    }

    @androidx.annotation.CheckResult
    public static PermissionChecker create(@NonNull Context context)
    {
        return new PermissionChecker(context);
    }

    /**
     * Add a runnable to be executed when permission has been denied.
     *
     * @param action the action to be run
     * @return this {@link PermissionChecker} instance
     */
    @androidx.annotation.CheckResult
    public PermissionChecker onDenied(@NonNull Runnable action)
    {
        // Each of these setters replaces any earlier value rather than adding to it.
        deniedAction = action;
        return this;
    }

    /**
     * Add a permission to be checked for.
     *
     * @param permission permission to be checked for.
     * @return this {@link PermissionChecker} instance
     */
    @androidx.annotation.CheckResult
    public PermissionChecker withPermission(String permission)
    {
        // Duplicates are kept and checked again.
        permissions.add(permission);
        return this;
    }

    /**
     * Add a runnable to be executed when all permissions are granted.
     *
     * @param action action to be run.
     * @return this {@link PermissionChecker} instance
     */
    @androidx.annotation.CheckResult
    public PermissionChecker onGranted(@NonNull Runnable action)
    {
        grantedAction = action;
        return this;
    }

    /**
     * Add a listener to be executed if the granted action throws
     * a {@link SecurityException}.
     *
     * @param errorListener listener to be executed.
     * @return this {@link PermissionChecker} instance
     */
    @androidx.annotation.CheckResult
    public PermissionChecker onError(@NonNull SecurityErrorListener errorListener)
    {
        this.errorListener = errorListener;
        return this;
    }

    /**
     * Executes grant action if ALL given permissions were granted.
     */
    public void runIfGranted()
    {
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(grantedAction);
        // A granted action and at least one permission must be supplied before calling, or these
        // checks throw.
        com.google.android.gms.common.internal.Preconditions.checkArgument(permissions.size() > 0);

        // Stops at the first denied permission: the denied action runs at most once and the
        // granted action does not run. Any state other than PERMISSION_DENIED counts as granted.
        for (String permission : permissions) {
            int state = ContextCompat.checkSelfPermission(context, permission);

            if (state == PackageManager.PERMISSION_DENIED) {
                if (deniedAction != null) {
                    deniedAction.run();
                }
                return;
            }
        }

        // Run this as a last step else catch the exception if the security wasn't granted.
        try {
            // Only SecurityException is caught; other exceptions propagate. With no error listener
            // set, the SecurityException is silently dropped.
            grantedAction.run();
        } catch (SecurityException ex) {
            if (errorListener != null) {
                errorListener.onSecurityError(ex);
            }
        }
    }

    /**
     * Listener interface for handling {@link SecurityException} errors.
     *
     */
    public interface SecurityErrorListener
    {
        void onSecurityError(@NonNull SecurityException ex);
    }

    /**
     * Relevant constants for a permission grant state.
     */
    @Retention(value = RetentionPolicy.SOURCE)
    public @interface GrantState {}
}
