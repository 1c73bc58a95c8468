/*
 * Process-wide singleton that listens to the accelerometer and forwards shakes to one
 * OnShakeListener. start stores the callback and registers a ShakeSensorListener, and stop
 * unregisters it and clears the callback. That listener reads and writes the package-private
 * fields lastSensorTime, lastShakeTime, shaking and enabled directly. Shakes are reported only
 * after both start and setEnabled(true).
 */
package com.lenovo.ms.show.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Vibrator;

public class ShakeDetector {
    public static interface OnShakeListener {
        void onShake();
    }

    private final Context context;

    OnShakeListener listener;

    private static ShakeDetector instance = null;

    long lastSensorTime = 0 ;
    boolean shaking = false;
    boolean enabled = false;

    private final SensorManager sensorManager;

    final Vibrator vibrator;

    long lastShakeTime = 0;

    private ShakeDetector(Context context) {
        this.context = context;
        this.sensorManager = (SensorManager) this.context.getSystemService(Context.SENSOR_SERVICE);
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Starting lastShakeTime at creation means no shake can be reported during the first
        // second after the detector is built.
        lastShakeTime = System.currentTimeMillis();
    }

    /**
     * The Context from the first call is kept for the life of the singleton, and later calls
     * ignore their argument.
     */
    public static synchronized ShakeDetector getInstance(Context context) {
        if (instance == null) {
            instance = new ShakeDetector(context);
        }
        return instance;
    }

    public void stop() {
        sensorManager.unregisterListener(sensorListener);
        this.listener = null;
    }

    public void start(final OnShakeListener listener) {
        this.listener = listener;
        sensorManager.registerListener(sensorListener,
                sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_NORMAL);
        shaking = false;
    }

    private final SensorEventListener sensorListener = new ShakeSensorListener(this);

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

}
