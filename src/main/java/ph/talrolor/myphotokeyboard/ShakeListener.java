package ph.talrolor.myphotokeyboard;

/** Told when the device is shaken; force is the acceleration in g. */
public interface ShakeListener {
	void onShake(float force);
}
