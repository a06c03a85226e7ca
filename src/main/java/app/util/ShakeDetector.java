/*
 * Turns accelerometer readings into shake callbacks. It only receives readings between start and
 * stop. A reading counts as a shake when its force goes over the threshold and more than a second
 * has passed since the last shake reported.
 */
package app.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Tells its listener when the device is shaken: the acceleration, in hundredths of g, goes over
 * the threshold.
 */
public class ShakeDetector implements SensorEventListener {
    public interface ShakeListener {
        void onShake();
    }

    /** Quiet time after a shake (ms), so one shake is told once. */
    private static final long SHAKE_INTERVAL_MS = 1000;

    private final SensorManager sensorManager;
    private final ShakeListener listener;
    private int threshold = 250;
    /**
     * Starts at 0, so the first shake is always outside the quiet time.
     */
    private long lastShakeAt;

    public ShakeDetector(Context context, ShakeListener listener) {
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        this.listener = listener;
    }

    public void start() {
        // With no sensor service or no accelerometer, start registers nothing and no shakes are
        // ever reported.
        Sensor accelerometer = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometer != null) {
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
        }
    }

    public void stop() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    /**
     * @param threshold acceleration in hundredths of g (250 = 2.5 g)
     */
    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0] / SensorManager.GRAVITY_EARTH;
        float y = event.values[1] / SensorManager.GRAVITY_EARTH;
        float z = event.values[2] / SensorManager.GRAVITY_EARTH;
        // At rest, gravity alone gives about 1.0. A reading of (24.5, 0, 9.81) m/s² gives about
        // (2.5, 0, 1.0) g and a force of about 2.69, and 269 is over the default of 250.
        double gForce = Math.sqrt(x * x + y * y + z * z);
        long now = System.currentTimeMillis();
        // Because gravity alone scores about 100, any threshold below that fires about once a
        // second while the device is still.
        if (gForce * 100 > threshold && now - lastShakeAt > SHAKE_INTERVAL_MS) {
            lastShakeAt = now;
            listener.onShake();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
