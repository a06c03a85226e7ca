/*
 * A drawable that pre-renders a marker icon with a soft shadow into one bitmap at construction and
 * paints that bitmap on each draw. The bitmap is padded on every side by a dimension resource so
 * the blurred shadow fits.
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

public final class MarkerDrawable extends Drawable {

  public static int dpToPx(@NonNull Resources resources, float dp) {
    float px;

    // Scales dp by system density over the 160 dpi baseline; at 480 dpi, 4 dp gives 4 × 3 = 12 px.
    px = dp * ((float) Resources.getSystem().getDisplayMetrics().densityDpi /
            DisplayMetrics.DENSITY_DEFAULT
    );

    return Math.round(px);
  }

  public final Bitmap shadow;

  public final int width, height, padding;

  public MarkerDrawable(@NonNull Context context, int sizePx) {
    Drawable marker = DrawableUtils.getDrawable(context, R.drawable.ic_place_on_map);
    if (marker == null) {
      throw new NullPointerException("Could not initialise Drawable!");
    }

    padding = context.getResources().getDimensionPixelSize(R.dimen.appWide_standard_quarter);

    width = sizePx;
    height = sizePx;

    marker.setBounds(0, 0, width, height);

    // extractAlpha keeps only the icon's outline as a mask, which the shadow paint draws in black
    // with a blurred halo.
    Bitmap shadowOnly = DrawableUtils.toBitmap(marker, width, height).extractAlpha();

    Paint shadowPaint = new Paint();
    shadowPaint.setColor(0xFF000000);
    shadowPaint.setAntiAlias(true);
    shadowPaint.setDither(true);
    shadowPaint.setShadowLayer(MarkerDrawable.dpToPx(context.getResources(), 4), 0, 0, 0x55000000);

    // For example, sizePx 48 with padding 8 gives a 64 × 64 bitmap.
    shadow = Bitmap.createBitmap(
            width + padding * 2,
            height + padding * 2,
            Bitmap.Config.ARGB_8888
    );

    Canvas shadowCanvas = new Canvas(shadow);
    // The translation places both the silhouette and the icon inside the padding, and the icon is
    // drawn over the silhouette.
    shadowCanvas.translate(padding, padding);
    shadowCanvas.drawBitmap(shadowOnly, 0, 0, shadowPaint);
    marker.draw(shadowCanvas);
  }

  @Override
  public void draw(@NonNull Canvas canvas) {
    // Draws at the canvas origin regardless of bounds.
    canvas.drawBitmap(shadow, 0, 0, null);
  }

  @Override
  public int getIntrinsicHeight() {
    return height + padding * 2;
  }

  @Override
  public int getIntrinsicWidth() {
    return width + padding * 2;
  }

  @Override
  public int getMinimumHeight() {
    return height + padding * 2;
  }

  @Override
  public int getMinimumWidth() {
    return width + padding * 2;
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
