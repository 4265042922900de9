/*
 * A TextView carrying an Html.ImageGetter that turns image source names into drawables from the
 * app package, scaled to 1.25 times their intrinsic size.
 */
package com.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.TextView;

public class EmojiTextView extends TextView {
	Html.ImageGetter imageGetter = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			// context is read only when an image is fetched, after a constructor has set it, even
			// though this field initializer runs before the constructor body.
			int id = EmojiTextView.this.getResources().getIdentifier(source, "drawable", context.getPackageName());
			Drawable drawable = getResources().getDrawable(id);
			// For example, a 40×32 drawable gets bounds 50 wide and 40 high; the casts drop any
			// fraction.
			int height = (int) (drawable.getIntrinsicHeight() * 1.25);
			int width = (int) (drawable.getIntrinsicWidth() * 1.25);
			drawable.setBounds(0, 0, width, height);
			return drawable;
		}

	};

	private Context context;

	public EmojiTextView(Context context) {
		super(context);
		this.context = context;
	}

	public EmojiTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public EmojiTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}
}
