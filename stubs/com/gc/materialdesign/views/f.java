// Replacement for the MaterialDesign library's list dialog (obfuscated name f), which no registry
// serves: a title bar, the list of items and up to two buttons that close the dialog.
package com.gc.materialdesign.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import core.common.app.dialog.OnDialogItemClickListener;

public class f extends Dialog {

	TextView title;
	ListView list;
	Button firstButton, secondButton;
	OnDialogItemClickListener itemClickListener;

	public f(Context context, String[] items) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.WHITE);

		title = new TextView(context);
		title.setTextColor(Color.WHITE);
		title.setTextSize(18);
		title.setPadding(pad, pad, pad, pad);
		title.setVisibility(View.GONE);
		layout.addView(title);

		list = new ListView(context);
		list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, items));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (itemClickListener != null)
					itemClickListener.onItemClick(parent, view, position, id);
			}
		});
		layout.addView(list);

		LinearLayout buttons = new LinearLayout(context);
		buttons.setGravity(android.view.Gravity.END);
		firstButton = makeButton(context, buttons);
		secondButton = makeButton(context, buttons);
		layout.addView(buttons);

		setContentView(layout);
	}

	private Button makeButton(Context context, LinearLayout parent) {
		Button button = new Button(context);
		button.setVisibility(View.GONE);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		parent.addView(button);
		return button;
	}

	// title text
	public void c(String text) {
		title.setText(text);
		title.setVisibility(View.VISIBLE);
	}

	// title bar colour
	public void a(int color) {
		title.setBackgroundColor(color);
	}

	// first button's text
	public void b(String text) {
		firstButton.setText(text);
		firstButton.setVisibility(View.VISIBLE);
	}

	// second button's text
	public void a(String text) {
		secondButton.setText(text);
		secondButton.setVisibility(View.VISIBLE);
	}

	// item listener
	public void a(OnDialogItemClickListener listener) {
		itemClickListener = listener;
	}
}
