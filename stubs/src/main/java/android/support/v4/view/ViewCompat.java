// Stand-in for the support library's ViewCompat, with only the members that swipy's
// SwipyRefreshLayout (the stop timetables screen's pull-to-load list) calls. The support library's
// AAR can't be built here beside AndroidX: Debian's aapt rejects its attributes, which AndroidX
// core defines again in another format. Each member does what the platform View does since API 21.
package android.support.v4.view;

import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Method;

public final class ViewCompat {
    private ViewCompat() {
    }

    public static boolean canScrollVertically(View view, int direction) {
        return view.canScrollVertically(direction);
    }

    public static float getScaleX(View view) {
        return view.getScaleX();
    }

    public static void setScaleX(View view, float scale) {
        view.setScaleX(scale);
    }

    public static void setScaleY(View view, float scale) {
        view.setScaleY(scale);
    }

    public static void setElevation(View view, float elevation) {
        view.setElevation(elevation);
    }

    public static void setLayerType(View view, int layerType, Paint paint) {
        view.setLayerType(layerType, paint);
    }

    /** ViewGroup.setChildrenDrawingOrderEnabled is protected; the support library reached it the same way. */
    public static void setChildrenDrawingOrderEnabled(ViewGroup viewGroup, boolean enabled) {
        try {
            Method method = ViewGroup.class.getDeclaredMethod("setChildrenDrawingOrderEnabled", boolean.class);
            method.setAccessible(true);
            method.invoke(viewGroup, enabled);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Can't set the children's drawing order", e);
        }
    }
}
