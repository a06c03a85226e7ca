package app.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import b.b.k0;
import b.f0.a.a.i_2;
import b.j.f.z.c_2;

public final class DrawableUtils {

  @Nullable
  public static Drawable getDrawable(@NonNull Context context, @b.b.q int drawableResId) {
    Drawable drawable;

    // A resource that cannot be loaded yields null, and the caller must handle it.
    i_2 v = i_2.a(context.getResources(), drawableResId, context.getTheme());
    if (v != null) {
      drawable = c_2.i(v);
    } else {
      drawable = null;
    }

    return drawable;
  }

  @Nullable
  public static Drawable getTintedDrawable(@NonNull Context ctx, @b.b.q int res, @b.b.k_2 int tint) {
    Drawable d;

    i_2 v = i_2.a(ctx.getResources(), res, ctx.getTheme());
    if (v != null) {
      d = c_2.i(v.mutate());
      c_2.b(d, tint);
    } else {
      d = null;
    }

    return d;
  }

  @Nullable
  public static Drawable getTintedDrawableFromAttr(@NonNull Context context, @b.b.q int resId, @b.b.m_2 int attr) {
    i_2 v = i_2.a(context.getResources(), resId, context.getTheme());

    Drawable d;
    if (v != null) {
      d = c_2.i(v.mutate());
      c_2.b(d, b.j.d.c_2.a(context, attr));
    } else {
      d = null;
    }

    return d;
  }

  /**
   * Bounds are set to the target size, so the drawable is stretched to fill the bitmap. Example:
   * 48×48 ARGB_8888 is 9216 bytes.
   */
  @NonNull
  public static Bitmap toBitmap(@NonNull Drawable d, int width, int height) {
    Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    d.setBounds(0, 0, width, height);
    d.draw(new Canvas(b));
    return b;
  }

  /**
   * Null when the resource cannot be loaded.
   */
  @Nullable
  public static Bitmap getScaledBitmap(@NonNull Context context, @b.b.q int drawableId, @k0 int width, @k0 int height) {
    Drawable drawable = DrawableUtils.getDrawable(context, drawableId);

    if (drawable == null) {
      return null;
    }

    return DrawableUtils.toBitmap(drawable, width, height);
  }

  /**
   * Uses the drawable's current bounds. An intrinsic size of -1, as for a colour drawable, makes
   * createBitmap throw.
   */
  @NonNull
  public static Bitmap toBitmap(@NonNull Drawable d) {
    Bitmap b = Bitmap.createBitmap(
            d.getIntrinsicWidth(),
            d.getIntrinsicHeight(),
            Bitmap.Config.ARGB_8888
    );

    d.draw(new Canvas(b));

    return b;
  }
}
