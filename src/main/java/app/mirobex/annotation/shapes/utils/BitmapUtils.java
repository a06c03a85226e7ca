package app.mirobex.annotation.shapes.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

/**
 * Bitmap preparation for stamps and the magnifier.
 */
public final class BitmapUtils {
    private BitmapUtils() {
    }

    /**
     * The bitmap scaled so that its longer side is sizeDp density-independent pixels.
     */
    public static Bitmap createHandleBitmap(Bitmap bitmap, int sizeDp, Context context) {
        float size = sizeDp * context.getResources().getDisplayMetrics().density;
        float scale = size / Math.max(bitmap.getWidth(), bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
            Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    /**
     * The bitmap scaled by percent (200 doubles it).
     */
    public static Bitmap resizeBitmap(Bitmap bitmap, int percent) {
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() * percent / 100),
            Math.max(1, bitmap.getHeight() * percent / 100), true);
    }

    /**
     * The bitmap cut to the largest circle about its centre, transparent outside it.
     */
    public static Bitmap prepareBitmap(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(output).drawCircle(bitmap.getWidth() / 2f, bitmap.getHeight() / 2f,
            Math.min(bitmap.getWidth(), bitmap.getHeight()) / 2f, paint);
        return output;
    }
}
