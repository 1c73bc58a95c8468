package com.android.gallery3d.app;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.android.gallery3d.util.Utils;

/**
 * Follows how the device is held and hands the listener the viewer's position over a set page:
 * x and y in pixels from the centre of the page and the viewing distance, 0.3 m in pixels when the
 * device is held straight. refresh() goes back to the straight position (the pages call it on
 * every layout); resume() and pause() start and stop the accelerometer.
 */
public class MediaSetMonitor implements SensorEventListener {

	public static interface Listener {
		public void onScale(float focusX, float focusY, float scale);
	}

	private final SensorManager sensorManager;
	private final Listener listener;
	private final float distance;

	public MediaSetMonitor(Context context, Listener listener) {
		this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		this.listener = listener;
		this.distance = Utils.metersToPixels(0.3f);
	}

	public void refresh() {
		listener.onScale(0, 0, distance);
	}

	public void resume() {
		Sensor sensor = sensorManager == null ? null
				: sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (sensor != null) {
			sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
		}
	}

	public void pause() {
		if (sensorManager != null) {
			sensorManager.unregisterListener(this);
		}
	}

	/**
	 * The direction of gravity gives the viewer's direction: with the device lying flat the viewer
	 * is straight above it, at (0, 0, distance).
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		float gx = event.values[0];
		float gy = event.values[1];
		float gz = event.values[2];
		float g = (float) Math.sqrt(gx * gx + gy * gy + gz * gz);
		if (g == 0) {
			return;
		}
		listener.onScale(-gx / g * distance, gy / g * distance, Math.abs(gz) / g * distance);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
