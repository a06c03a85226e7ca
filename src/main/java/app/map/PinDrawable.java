/*
 * A drawable that draws a from or to pin icon over a blurred silhouette of itself, computing both
 * once in the constructor.
 */
package app.map;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pellerex.algoa.R;

public final class PinDrawable extends Drawable {

  public static int dpToPx(@NonNull Resources resources, float dp) {
    float px;

    px = dp * ((float) Resources.getSystem().getDisplayMetrics().densityDpi /
            DisplayMetrics.DENSITY_DEFAULT
    );

    return Math.round(px);
  }

  public final Drawable pin;

  public final Bitmap shadow;

  public final Paint paint;

  public final int width, height;

  public PinDrawable(@NonNull Context context, int sizePx, boolean from) {
    if (from) {
      pin = DrawableUtils.getDrawable(context, R.drawable.ic_pin_from);
    } else {
      pin = DrawableUtils.getDrawable(context, R.drawable.ic_pin_to);
    }

    if (pin == null) {
      throw new NullPointerException("Could not initialise Drawable!");
    }

    paint = new Paint();

    width = sizePx;
    // Keeps the icon's aspect ratio using integer division; an icon of 24 × 32 at sizePx 48 gives
    // 48 × 64.
    height = (width * pin.getIntrinsicHeight()) / pin.getIntrinsicWidth();

    pin.setBounds(0, 0, width, height);

    // The alpha mask is drawn with a paint carrying a shadow layer, and because Paint's default
    // colour is black, the silhouette is black.
    shadow = DrawableUtils.toBitmap(pin, width, height).extractAlpha();

    paint.setAntiAlias(true);
    paint.setDither(true);
    paint.setShadowLayer(PinDrawable.dpToPx(context.getResources(), 4), 0, 0, 0x55000000);
  }

  @Override
  public void draw(@NonNull Canvas canvas) {
    // The mask and the icon both start at the canvas origin; the icon is drawn second so it covers
    // the mask.
    canvas.drawBitmap(shadow, 0, 0, paint);

    pin.draw(canvas);
  }

  @Override
  public int getIntrinsicHeight() {
    // Reports twice the drawn height, so the pin fills only the top half of the area it asks for.
    return height * 2;
  }

  @Override
  public int getIntrinsicWidth() {
    return width;
  }

  @Override
  public int getMinimumHeight() {
    return height * 2;
  }

  @Override
  public int getMinimumWidth() {
    return width;
  }

  @Override
  public int getOpacity() {
    return PixelFormat.TRANSLUCENT;
  }

  @Override
  public void setAlpha(int alpha) {
    // Empty.
  }

  @Override
  public void setColorFilter(@Nullable ColorFilter colorFilter) {
    // Empty.
  }
}
