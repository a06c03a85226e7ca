/*
 * Creates RouteThink instances after checking that the context holds fine and coarse location
 * permission. One method starts without a session. The other takes an optional session id supplied
 * by the caller. Both methods run the same two permission checks in the same order before they
 * construct RouteThinkImpl.
 */
package app.routing;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresPermission;

import com.google.common.base.Optional;

import javax.annotation.Nullable;

import pellerex.routethink.RouteThink;
import pellerex.routethink.RouteThinkImpl;
import pellerex.routethink.utils.Asserts;
import pellerex.transportapi.ClientSettings;

public final class RouteThinkFactory {

    @NonNull()
    @RequiresPermission(allOf = {"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION", "android.permission.INTERNET"})
    public static RouteThink createRouteThink(@NonNull() Context context, @NonNull() ClientSettings settings) {
        // These checks run at runtime, whatever the annotation above declares, so a missing
        // location grant fails here before any RouteThinkImpl is built.
        Asserts.checkHasPermission(context, "android.permission.ACCESS_FINE_LOCATION");
        Asserts.checkHasPermission(context, "android.permission.ACCESS_COARSE_LOCATION");
        // Optional.absent() is passed as the session id, so this instance starts with no session.
        return new RouteThinkImpl(context, settings, Optional.absent());
    }

    /**
     * The sessionId argument goes to RouteThinkImpl as given; because it is marked Nullable, a
     * null value is passed through unchanged rather than turned into absent.
     */
    @NonNull()
    public static RouteThink createRouteThinkWithSession(@NonNull() Context context,
                                                         @NonNull() ClientSettings settings,
                                                         @Nullable() Optional<String> sessionId) {
        Asserts.checkHasPermission(context, "android.permission.ACCESS_FINE_LOCATION");
        Asserts.checkHasPermission(context, "android.permission.ACCESS_COARSE_LOCATION");
        return new RouteThinkImpl(context, settings, sessionId);
    }
}
