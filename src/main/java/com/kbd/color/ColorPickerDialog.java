package com.kbd.color;

import android.content.Context;

import yuku.ambilwarna.AmbilWarnaDialog;

/** The colour picker of the settings and photo screens: AmbilWarna's dialog with the listener its callers use. */
public class ColorPickerDialog extends AmbilWarnaDialog {

	/** The photo screen overrides onColorSelected, the settings screen onOk; OK reaches either. */
	public interface OnColorSelectedListener {
		void onCancel(ColorPickerDialog dialog);

		default void onOk(ColorPickerDialog dialog, int color) {
			onColorSelected(dialog, color);
		}

		default void onColorSelected(ColorPickerDialog dialog, int color) {
		}
	}

	public ColorPickerDialog(Context context, int color, boolean supportsAlpha, final OnColorSelectedListener listener) {
		super(context, color, supportsAlpha, new OnAmbilWarnaListener() {
			@Override
			public void onCancel(AmbilWarnaDialog dialog) {
				listener.onCancel((ColorPickerDialog) dialog);
			}

			@Override
			public void onOk(AmbilWarnaDialog dialog, int color) {
				listener.onOk((ColorPickerDialog) dialog, color);
			}
		});
	}
}
