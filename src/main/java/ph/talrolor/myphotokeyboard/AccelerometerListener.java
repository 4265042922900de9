package ph.talrolor.myphotokeyboard;

/** Receives ShakeDetector's readings: each accelerometer sample, and each shake. */
public interface AccelerometerListener {
	void onAcceleration(float x, float y, float z);

	void onShake(float force);
}
