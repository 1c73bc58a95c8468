/*
 * Turns raw accelerometer events into shake callbacks, using its owning ShakeDetector's fields as
 * shared state. A reading counts when the squared acceleration exceeds 500 and the owner is
 * enabled. The one-second vibration and onShake then fire only if more than 1000 ms have passed
 * since the previous counted reading.
 */
package com.lenovo.ms.show.util;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

class ShakeSensorListener implements SensorEventListener {

    final ShakeDetector owner;

    ShakeSensorListener(ShakeDetector owner) {
        this.owner = owner;
    }

    @Override
    public void onAccuracyChanged(Sensor obj, int rightNow) {
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onSensorChanged(SensorEvent event) {
        // 记录改变时间
        float x = event.values[SensorManager.DATA_X];
        float y = event.values[SensorManager.DATA_Y];
        float z = event.values[SensorManager.DATA_Z];
        owner.lastSensorTime = System.currentTimeMillis();

        // Comparing the squared magnitude avoids a square root. 500 equals about 22.4 m/s², so a
        // device at rest, near 9.8² ≈ 96, never passes.
        if (owner.shaking == false && (x * x + y * y + z * z) > 500f) {
            if (owner.enabled) {
                owner.shaking = true;
                // 如果1000毫秒之内检测不到下次加速度的变化，
                // 就认为是一次堆短，
                // 防止成了多背回调；
                if (owner.lastSensorTime - owner.lastShakeTime > 1000l) {
                    owner.vibrator.vibrate(1000l); // 防止堆短时多次回掉
                    // 加速度的变化达到开始设定的阀值以及时间间隔后进行回调
                    owner.listener.onShake();
                }
                owner.shaking = false;
                // This is updated on every counted reading, even when no callback fired. As a
                // result, counted readings arriving less than 1000 ms apart keep suppressing the
                // callback.
                owner.lastShakeTime = owner.lastSensorTime;
            }
        }

    }

}
