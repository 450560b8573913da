/*
 * Process-wide singleton that watches the proximity sensor, debounces near and far changes by one
 * second, holds a proximity screen-off wake lock while near, and reports changes to one listener.
 * startListener registers a sensor listener only once until stopListener tears everything down; a
 * second start just swaps the callback. Sensor readings update shared fields, and a delayed
 * Runnable on the starting thread commits the latest reading into isNear, the wake lock and the
 * callbacks.
 */
package com.valdevio.im.widget.tieba;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.PowerManager;

import com.valdevio.im.util.LogUtil;

/**
 * 监听距离传感器管理类
 */
public class ProximityManager {
    private static final String TAG = "ProximityManager";
    /**
     * true 靠近手机 false 远离手机
     */
    private boolean isNear = false;
    private SensorManager sensorManager;
    private MySensorEventListener mySensorEventListener;
    private PowerManager.WakeLock mProximityWakeLock;
    private Sensor proximitySensor;
    private OnProximtyListener onProximtyListener;

    private static ProximityManager instance;

    public static ProximityManager getInstance() {
        if (instance == null) {
            instance = new ProximityManager();
        }
        return instance;
    }

    private ProximityManager() {
    }

    /**
     * 开始监听
     */
    public void startListener(Context context, OnProximtyListener listener) {
        // 获取传感器管理者对象
        this.onProximtyListener = listener;
        // Only the first start after a stop builds the wake lock and registers; later calls only
        // replace the callback.
        if (sensorManager == null) {
            mProximityWakeLock = ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, TAG);
            sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
            // The listener's Handler binds to the calling thread's Looper, so startListener must
            // run on a thread that has one, such as the main thread.
            mySensorEventListener = new MySensorEventListener();
            sensorManager.registerListener(mySensorEventListener, proximitySensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    /**
     * 停止监听
     */
    public void stopListener() {
        // Resets to far so that after a restart a first near reading counts as a change.
        isNear = false;
        if (sensorManager != null) {
            if (mySensorEventListener != null) {
                sensorManager.unregisterListener(mySensorEventListener, proximitySensor);
                mySensorEventListener = null;
            }
            proximitySensor = null;
            sensorManager = null;
        }
        if (mProximityWakeLock != null) {
            if (mProximityWakeLock.isHeld()) {
                mProximityWakeLock.release(); // release the lock
            }
            mProximityWakeLock = null;
        }
        if (onProximtyListener != null) {
            onProximtyListener.onListenerStop();
        }
        onProximtyListener = null;
    }


    /**
     * 修改传感器状态
     *
     * @param value 接近
     */
    private void proximityChangedLocked(boolean value) {
        // Holding a PROXIMITY_SCREEN_OFF_WAKE_LOCK lets the system turn the screen off while
        // something is near the sensor; the isHeld checks keep acquire and release balanced.
        if (mProximityWakeLock != null) {
            if (value) {
                if (!mProximityWakeLock.isHeld()) {
                    mProximityWakeLock.acquire();
                }
            } else {
                if (mProximityWakeLock.isHeld()) {
                    mProximityWakeLock.release();
                }
            }
        }
    }


    // 创建一个传感器监听器来监听传感器的变化
    private class MySensorEventListener implements SensorEventListener {
        private float PROXIMITY_THRESHOLD = 5f;
        private boolean delayTask = false;
        private Handler handler = new Handler();
        private boolean newValue;

        public MySensorEventListener() {
        }

        public void release() {
            handler = null;
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            // 当传感器监听到的数值发生变化的时候就会调到
            boolean value = false;

            // A reading is near only when it is at least 0, below 5 and below the sensor's maximum
            // range: with a range of 5, a reading of 3 is near while 5 is far; a sensor with range
            // 1 reporting 1 is far.
            float distance = event.values[0];
            LogUtil.d(TAG, "distance:" + distance);
            // 设置一个值与手机距离传感器的最大值比较，若小于则代表接近手机，大于则代表远离手机
            if (distance >= 0.0f && distance < PROXIMITY_THRESHOLD && distance < proximitySensor.getMaximumRange()) {
                // 接近手机
                value = true;
            } else {
                // 远离手机
                value = false;
            }
            // Starts a one-second delay only when the reading differs from the committed state;
            // readings during the delay just overwrite newValue, so the state after the delay is
            // the last reading, which may equal the old one, e.g. near then back to far within the
            // second still ends far.
            if (!delayTask) {
                if (value != isNear) {
                    newValue = value;
                    delayTask = true;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            LogUtil.d(TAG, "delayTask:" + newValue);
                            isNear = newValue;
                            delayTask = false;
                            // The wake lock follows the committed state before the callback runs,
                            // and the callback fires even when the state did not change.
                            proximityChangedLocked(isNear);
                            if (onProximtyListener != null) {
                                if (isNear) {
                                    onProximtyListener.onNear();
                                } else {
                                    onProximtyListener.onLeave();
                                }
                            }
                        }
                    }, 1000);
                }
            } else {
                newValue = value;
            }

        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            // 当传感器的精度发生变化的时候会调用
        }
    }

    public interface OnProximtyListener {
        void onNear();

        void onLeave();

        void onListenerStop();
    }

}
