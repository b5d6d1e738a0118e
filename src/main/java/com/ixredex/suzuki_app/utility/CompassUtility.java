/*
 * Turns accelerometer and magnetometer readings into a compass heading. The Context constructor
 * acquires a partial wake lock and registers both sensors at a 100 ms period. Each event stores
 * the latest reading, and once both sensors have reported, the heading is recomputed in degrees
 * within [0, 360). getOrientation returns the last heading as a rounded integer string, or an
 * empty string before the first heading. stopUsingOrientation unregisters the listeners and
 * releases the wake lock; until it is called, the CPU is kept awake.
 */
package com.ixredex.suzuki_app.utility;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

/**
 * As soon as a SensorEventListener has been registered to listen to the event,
 * the application should make sure to unregister the listener when the sensor
 * is no longer used so as to avoid draining the battery.
 */
public class CompassUtility extends Service implements SensorEventListener {

    private final Context mContext;

    private SensorManager mSensorManager;
    private Sensor mAccelerometer;
    private Sensor mMagnetometer;
    private float[] mLastAccelerometer = new float[3];
    private float[] mLastMagnetometer = new float[3];
    private boolean mLastAccelerometerSet = false;
    private boolean mLastMagnetometerSet = false;
    /**
     * A 3x3 rotation matrix stored row-major, filled from the two latest readings.
     */
    private float[] mR = new float[9];
    private float[] mOrientation = new float[3];
    /**
     * -1 marks that no heading exists yet. Computed headings are never negative, so getOrientation
     * can tell the two apart with >= 0.
     */
    private float mCurrentDegree = -1f;

    private PowerManager.WakeLock wakeLock;

    public CompassUtility() {
        // This constructor sets up no sensors and no wake lock. mSensorManager stays null, so
        // stopUsingOrientation does nothing for such an instance.
        mContext = getApplicationContext();
    }

    public CompassUtility(Context context) {
        this.mContext = context;
        PowerManager powerManager = (PowerManager) context.getSystemService(POWER_SERVICE);
        // A partial wake lock keeps the CPU running with the screen off, so sensor events keep
        // arriving. It is held until stopUsingOrientation.
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                "myApp:TrackingOrientation");
        wakeLock.acquire();
        initSensorListener(mContext);
    }

    /**
     * registers sensors and the specific listeners
     *
     * @param context - context used to get the sensor service
     */
    private void initSensorListener(Context context) {
        // Any exception while getting the service or sensors is only logged, leaving the listeners
        // unregistered.
        try {
            mSensorManager = (SensorManager) context.getSystemService(SENSOR_SERVICE);
            mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            mMagnetometer = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
            startUsingOrientation();
        } catch (Exception e) {
            Log.d("ORIENTATION", "Sensors or Listener could not be registered due " + e
                    .getMessage());
        }

    }

    /**
     * registers sensors listeners
     */
    public void startUsingOrientation() {
        try {
            // sampling period in microseconds
            mSensorManager.registerListener(this, mAccelerometer, 100000);
            mSensorManager.registerListener(this, mMagnetometer, 100000);
        } catch (Exception e) {
            Log.d("ORIENTATION", "Listener could not be registered due " + e.getMessage());
        }
    }

    /**
     * unregistering reduces the use of battery
     */
    public void stopUsingOrientation() {
        // The wake lock is released only inside this check, so it stays held for an instance whose
        // sensor manager was never set.
        if (mSensorManager != null) {
            try {
                mSensorManager.unregisterListener(this, mAccelerometer);
                mSensorManager.unregisterListener(this, mMagnetometer);
            } catch (Exception e) {
                Log.d("ORIENTATION", "Listener could not be unregistered due " + e
                        .getMessage());
            }
            try {
                // Releasing a lock that is no longer held throws. Catching it means a repeated
                // stop call only prints a stack trace.
                wakeLock.release();
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
    }

    public String getOrientation() {
        String orientationDegrees = "";
        if (mCurrentDegree >= 0) {
            // calculates compass; convertion to use a int value of orientation degree
            int azimuth = Math.round(mCurrentDegree);
            orientationDegrees = Integer.toString(azimuth);
            Log.d("ORIENTATION_ACCESS", "SENSOR offers value: " + orientationDegrees);
        } else {
            Log.d("ORIENTATION_ACCESS", "SENSOR offers value: can't get");
        }
        return orientationDegrees;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor == mAccelerometer) {
            // The values are copied into this object's own array so that the pair used below does
            // not depend on the event object. Both sensor types deliver three values, which
            // matches the array size.
            System.arraycopy(event.values, 0, mLastAccelerometer, 0, event.values.length);
            mLastAccelerometerSet = true;
        } else if (event.sensor == mMagnetometer) {
            System.arraycopy(event.values, 0, mLastMagnetometer, 0, event.values.length);
            mLastMagnetometerSet = true;
        }
        // Both readings must have arrived at least once; before that, the zero-filled array would
        // be fed into the rotation matrix.
        if (mLastAccelerometerSet && mLastMagnetometerSet) {
            SensorManager.getRotationMatrix(mR, null, mLastAccelerometer, mLastMagnetometer);
            SensorManager.getOrientation(mR, mOrientation);
            // every time the value changes it is saved in mCurrentDegree
            mCurrentDegree = (float) (Math.toDegrees(mOrientation[0]) + 360) % 360;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // for now only inform about changes
        Log.d("ORIENTATION", "ACCURACY changed on sensor: " + sensor.getName() + "\nValue:" +
                accuracy);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means no client can bind to this service.
        return null;
    }
}
