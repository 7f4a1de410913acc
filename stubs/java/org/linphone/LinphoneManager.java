package org.linphone;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.View;
import android.view.WindowManager;

/**
 * Stand-in for the outside linphone LinphoneManager: during a call the proximity sensor blanks and
 * dims the activity's window while the phone is held to the ear.
 */
public class LinphoneManager {
	private static Activity sensorActivity;
	private static SensorEventListener proximityListener;

	public static synchronized void startProximitySensorForActivity(final Activity activity) {
		if (sensorActivity != null) {
			stopProximitySensorForActivity(sensorActivity);
		}
		SensorManager sm = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		Sensor sensor = sm.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		if (sensor == null) {
			return;
		}
		proximityListener = new SensorEventListener() {
			public void onSensorChanged(SensorEvent event) {
				hideScreen(activity, event.values[0] < event.sensor.getMaximumRange());
			}

			public void onAccuracyChanged(Sensor s, int accuracy) {
			}
		};
		sensorActivity = activity;
		sm.registerListener(proximityListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
	}

	public static synchronized void stopProximitySensorForActivity(Activity activity) {
		if (activity != sensorActivity) {
			return;
		}
		((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE)).unregisterListener(proximityListener);
		hideScreen(activity, false);
		sensorActivity = null;
		proximityListener = null;
	}

	private static void hideScreen(Activity activity, boolean hide) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.screenBrightness = hide ? 0.01f : WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
		activity.getWindow().setAttributes(lp);
		activity.getWindow().getDecorView().setVisibility(hide ? View.INVISIBLE : View.VISIBLE);
	}
}
