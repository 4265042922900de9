package ph.talrolor.myphotokeyboard;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Tells whether the device is online (the theme download stops when it is not). */
public class NetworkChecker {

	static NetworkChecker instance;

	public static NetworkChecker getInstance(Context context) {
		if (instance == null) {
			instance = new NetworkChecker();
		}
		return instance;
	}

	public boolean isOnline(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
