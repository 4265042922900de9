package ph.talrolor.myphotokeyboard;

import android.content.Context;

/** The keyboard the layout switches build; a ResizedKeyboard under the name they use. */
public class MyKeypadKeyboard extends ResizedKeyboard {

	public MyKeypadKeyboard(Context context, int xml, int heightPx, int mode) {
		super(context, xml, heightPx, mode);
	}
}
