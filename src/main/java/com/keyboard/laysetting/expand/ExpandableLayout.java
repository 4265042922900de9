package com.keyboard.laysetting.expand;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** One section of the settings screen (activity_setting): a vertical container for its title and controls. */
public class ExpandableLayout extends LinearLayout {

	public ExpandableLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}
}
