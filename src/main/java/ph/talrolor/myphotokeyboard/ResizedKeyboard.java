package ph.talrolor.myphotokeyboard;

import android.content.Context;
import android.inputmethodservice.Keyboard;

/**
 * A Keyboard loaded from its XML whose rows are scaled so that the whole keyboard is heightPx
 * pixels tall (the height the settings give). mode is the Keyboard's mode id: rows with another
 * android:keyboardMode are left out.
 */
public class ResizedKeyboard extends Keyboard {

	private int height;

	public ResizedKeyboard(Context context, int xml, int heightPx, int mode) {
		super(context, xml, mode);
		float scale = (float) heightPx / super.getHeight();
		for (Key key : getKeys()) {
			int top = Math.round(key.y * scale);
			key.height = Math.round((key.y + key.height) * scale) - top;
			key.y = top;
		}
		height = heightPx;
	}

	@Override
	public int getHeight() {
		return height;
	}
}
