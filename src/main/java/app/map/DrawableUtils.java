/*
 * Loads vector drawable resources through VectorDrawableCompat, optionally tinting them, and
 * renders drawables into ARGB_8888 bitmaps. getScaledBitmap chains the untinted loader into the
 * sized bitmap renderer. Each loader returns null instead of throwing when
 * VectorDrawableCompat.create yields null.
 */
package app.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.Px;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;
import androidx.core.graphics.drawable.DrawableCompat;

public final class DrawableUtils {

  @Nullable
  public static Drawable getDrawable(@NonNull Context context, @androidx.annotation.DrawableRes int drawableResId) {
    Drawable drawable;

    // The drawable is wrapped with DrawableCompat so later tint calls go through the compat path.
    VectorDrawableCompat v = VectorDrawableCompat.create(context.getResources(), drawableResId, context.getTheme());
    if (v != null) {
      drawable = DrawableCompat.wrap(v);
    } else {
      drawable = null;
    }

    return drawable;
  }

  @Nullable
  public static Drawable getTintedDrawable(@NonNull Context ctx, @androidx.annotation.DrawableRes int res, @androidx.annotation.ColorInt int tint) {
    Drawable d;

    VectorDrawableCompat v = VectorDrawableCompat.create(ctx.getResources(), res, ctx.getTheme());
    if (v != null) {
      // mutate comes before wrapping and tinting so the tint stays on this instance rather than on
      // the constant state shared with other drawables of the same resource.
      d = DrawableCompat.wrap(v.mutate());
      DrawableCompat.setTint(d, tint);
    } else {
      d = null;
    }

    return d;
  }

  @Nullable
  public static Drawable getTintedDrawableFromAttr(@NonNull Context context, @androidx.annotation.DrawableRes int resId, @androidx.annotation.ColorRes int attr) {
    VectorDrawableCompat v = VectorDrawableCompat.create(context.getResources(), resId, context.getTheme());

    Drawable d;
    if (v != null) {
      d = DrawableCompat.wrap(v.mutate());
      // The third parameter is resolved with ContextCompat.getColor, so it must be a colour
      // resource id; it is not looked up as a theme attribute.
      DrawableCompat.setTint(d, androidx.core.content.ContextCompat.getColor(context, attr));
    } else {
      d = null;
    }

    return d;
  }

  @NonNull
  public static Bitmap toBitmap(@NonNull Drawable d, int width, int height) {
    // This overwrites the drawable's bounds so it fills the bitmap, and createBitmap throws when
    // width or height is zero or negative.
    Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    d.setBounds(0, 0, width, height);
    d.draw(new Canvas(b));
    return b;
  }

  @Nullable
  public static Bitmap getScaledBitmap(@NonNull Context context, @androidx.annotation.DrawableRes int drawableId, @Px int width, @Px int height) {
    Drawable drawable = DrawableUtils.getDrawable(context, drawableId);

    if (drawable == null) {
      return null;
    }

    return DrawableUtils.toBitmap(drawable, width, height);
  }

  /**
   * Uses the drawable's current bounds, or its intrinsic size when none are set. An intrinsic size
   * of -1, as for a colour drawable, makes
   * createBitmap throw.
   */
  @NonNull
  public static Bitmap toBitmap(@NonNull Drawable d) {
    Bitmap b = Bitmap.createBitmap(
            d.getIntrinsicWidth(),
            d.getIntrinsicHeight(),
            Bitmap.Config.ARGB_8888
    );

    // Bounds that are already set are kept, so a drawable bounded smaller than its intrinsic size,
    // or offset from the origin, draws into only part of the bitmap.
    if (d.getBounds().isEmpty()) {
      d.setBounds(0, 0, b.getWidth(), b.getHeight());
    }
    d.draw(new Canvas(b));

    return b;
  }
}
