/*
 * Builds a RouteThink from client credentials held in string resources.
 */
package app.map;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresPermission;

import com.google.common.base.Preconditions;
import com.pellerex.algoa.R;

import pellerex.routethink.RouteThink;
import pellerex.transportapi.ClientSettings;

/** Factory for {@link RouteThink} instances. */
public final class RouteThinkFactory {

  @NonNull
  @RequiresPermission(allOf = {
      "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION",
      "android.permission.INTERNET"
  })
  public static RouteThink createRouteThink(@NonNull Context context) {
    // A null context fails here with NullPointerException before any resource is read.
    Preconditions.checkNotNull(context);

    ClientSettings settings = new ClientSettings(
        context.getResources().getString(R.string.tapi_client_id),
        context.getResources().getString(R.string.tapi_client_secret));

    // The application context is passed, so the result does not hold on to an activity or other
    // short-lived context.
    return app.routing.RouteThinkFactory.createRouteThink(context.getApplicationContext(), settings);
  }
}
