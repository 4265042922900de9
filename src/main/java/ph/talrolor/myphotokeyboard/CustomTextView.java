/*
 * A text view that can render its text in a font file bundled in the app's assets. The two
 * constructors that take attributes read the font path from the layout and apply it at inflation;
 * loadTypeface can also be called later to switch fonts.
 */
package ph.talrolor.myphotokeyboard;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

public class CustomTextView extends TextView {
	
	/**
	 * Built from code with no attributes, so no font is applied here; call loadTypeface to set
	 * one.
	 */
	public CustomTextView(Context context) {
		super(context);
	}
	
	public CustomTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyTypefaceAttributes(context, attrs);
	}
	
	public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyTypefaceAttributes(context, attrs);                  
	}
	
	private void applyTypefaceAttributes(Context context, AttributeSet attrs) {
		// Index 0 is the first attribute of the TextViewPlus styleable, read as the asset path of
		// the font; the array is recycled once the font is loaded.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TextViewPlus);
		String fontName = a.getString(0);
		loadTypeface(context, fontName);
		a.recycle();
	}
	
	/**
	 * The font name is a path relative to the assets folder. If loading throws, the error is
	 * logged, the current typeface stays, and false is returned; true means the new typeface was
	 * set.
	 */
	public boolean loadTypeface(Context context, String fontName) {
		Typeface typeface;
		try {
			typeface = Typeface.createFromAsset(context.getAssets(), fontName);
		} catch (Exception exc) {
			Log.e("TextView", "Could not get typeface: " + exc.getMessage());
			return false;
		}
		setTypeface(typeface);
		return true;
	}
}
