/*
 * Keeps a single static accelerometer registration: isAvailable fetches and stores the
 * SensorManager, start registers the sensor listener once and swaps in the current
 * AccelerometerListener, and stop unregisters it. isAvailable must run before start or stop, since
 * both use the manager it stores. Each sample's vector length is divided by Earth's gravity to
 * give g.
 */
package ph.talrolor.myphotokeyboard;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Watches the accelerometer for the keyboard: every sample goes to onAcceleration, and a reading
 * above SHAKE_FORCE g (at most one per SHAKE_INTERVAL ms) to onShake.
 */
public class ShakeDetector {

	/**
	 * Threshold in g; a device lying still reads about 1 g, so only a sharp jerk exceeds 2.5.
	 */
	private static final float SHAKE_FORCE = 2.5f;
	private static final long SHAKE_INTERVAL = 500;

	private static SensorManager sensorManager;
	private static AccelerometerListener listener;
	/**
	 * True only when registerListener succeeded; a repeated start then only replaces the listener.
	 */
	private static boolean registered;
	private static long lastShake;

	private static final SensorEventListener sensorListener = new SensorEventListener() {
		@Override
		public void onSensorChanged(SensorEvent event) {
			float x = event.values[0];
			float y = event.values[1];
			float z = event.values[2];
			listener.onAcceleration(x, y, z);
			// For example x = 20, y = 15, z = 0 gives a length of 25 m/s², about 2.55 g, just over
			// the threshold.
			float force = (float) Math.sqrt(x * x + y * y + z * z) / SensorManager.GRAVITY_EARTH;
			long now = System.currentTimeMillis();
			// lastShake starts at 0, so the first strong reading fires; any strong reading within
			// 500 ms of the last reported one is dropped.
			if (force > SHAKE_FORCE && now - lastShake > SHAKE_INTERVAL) {
				lastShake = now;
				listener.onShake(force);
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

	/** True when the device has an accelerometer; keeps its SensorManager for start. */
	public static boolean isAvailable(Context ctx) {
		sensorManager = (SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE);
		return sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).size() > 0;
	}

	public static boolean isRegistered() {
		return registered;
	}

	public static void start(AccelerometerListener accelerometerListener) {
		listener = accelerometerListener;
		if (!registered) {
			Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			// The result is kept, so a failed registration leaves the next start free to try
			// again.
			registered = sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	public static void stop() {
		sensorManager.unregisterListener(sensorListener);
		registered = false;
	}
}
