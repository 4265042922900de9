// Replacement for the MaterialDesign library's RippleView, which no registry serves: a clickable
// container that shows a ripple when touched. It can be inflated from XML with children.
package com.gc.materialdesign.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.RippleDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class RippleView extends FrameLayout {

	public RippleView(Context context) {
		this(context, null);
	}

	public RippleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
		setForeground(new RippleDrawable(ColorStateList.valueOf(0x33000000), null,
				new ColorDrawable(Color.WHITE)));
	}
}
