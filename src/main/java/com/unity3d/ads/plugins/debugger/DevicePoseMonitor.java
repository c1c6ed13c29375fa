/*
 * The one enum instance registers itself as an accelerometer listener at normal rate.
 * onSensorChanged keeps the last pose in faceDown, so only the change into the face-down pose
 * starts the debugger.
 */
package com.unity3d.ads.plugins.debugger;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Opens the debugger screen each time the device is turned face down (gravity against the screen).
 */
public enum DevicePoseMonitor implements SensorEventListener {
    Instance;

    /**
     * Z is in m/s²: flat face up reads about +9.8 and face down about -9.8, so below -8 means the
     * screen points nearly straight down.
     */
    private static final float FACE_DOWN_Z = -8f;

    private boolean faceDown;

    public void init(Activity activity) {
        SensorManager sensorManager = (SensorManager) activity.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Example: z = -9.5 after z = 3 opens the screen once; further -9.5 readings do nothing
        // until z rises to -8 or above.
        boolean down = event.values[2] < FACE_DOWN_Z;
        if (down && !faceDown) {
            MediationDebugger.getInstance().startDebuggerActivity();
        }
        faceDown = down;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
