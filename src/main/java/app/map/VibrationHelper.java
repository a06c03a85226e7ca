/*
 * Plays a fixed waveform once through the system vibrator, doing nothing if the service is
 * unavailable.
 */
package app.map;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

public class VibrationHelper
{
    public static void vibratePattern(Context context)
    {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        if (vibrator == null) {
            return;
        }

        // Timings in ms alternate off and on, starting off: wait 200, vibrate 400, wait 200,
        // vibrate 400; -1 means no repeat.
        long[] pattern = new long[] { 200, 400, 200, 400 };
        // VibrationEffect exists only from API 26; older devices use the array overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createWaveform(pattern, -1));
        } else {
            vibrator.vibrate(pattern, -1);
        }
    }
}
