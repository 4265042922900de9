package ph.talrolor.myphotokeyboard;

import android.content.Context;
import android.content.Intent;
import android.view.inputmethod.InputMethodManager;

import java.util.TimerTask;

/**
 * Run by a Timer while the user is in the system's input-method settings: once this app's keyboard
 * is enabled there, it stops and, if bringBack is set, brings EnableKeyboardActivity back to the front.
 */
public class ForegroundAppWatcher extends TimerTask {
	private final Context context;
	private final boolean bringBack;

	public ForegroundAppWatcher(Context context, boolean bringBack) {
		this.context = context;
		this.bringBack = bringBack;
	}

	@Override
	public void run() {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.getEnabledInputMethodList().toString().contains(context.getPackageName())) {
			cancel();
			if (bringBack) {
				Intent intent = new Intent(context, EnableKeyboardActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				context.startActivity(intent);
			}
		}
	}
}
