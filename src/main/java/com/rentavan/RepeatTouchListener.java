/*
 * Turns a press into repeated clicks. On ACTION_DOWN it clicks once and schedules a runnable after
 * initialDelay, which clicks again every interval until ACTION_UP or ACTION_CANCEL removes it.
 * With delays of 400 and 100 ms, a 650 ms hold clicks at 0, 400, 500 and 600 ms.
 */
package com.rentavan;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

public class RepeatTouchListener implements View.OnTouchListener {
	private Handler handler = new Handler();

	private int initialDelay;
	private final int interval;
	private final View.OnClickListener clickListener;
	private View view;

	private Runnable repeatRunnable = new Runnable() {
		@Override
		public void run() {
			// The next run is posted before clicking, so the time the click takes does not delay
			// the following one.
			handler.postDelayed(this, interval);
			clickListener.onClick(view);
		}
	};

	public RepeatTouchListener(final int initialDelay, final int interval,
			final View.OnClickListener clickListener) {
		if (clickListener == null)
			throw new IllegalArgumentException("null runnable");
		if (initialDelay < 0 || interval < 0)
			throw new IllegalArgumentException("negative interval");

		this.initialDelay = initialDelay;
		this.interval = interval;
		this.clickListener = clickListener;
	}

	@Override
	public boolean onTouch(final View view, final MotionEvent motionEvent) {
		switch (motionEvent.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Pending repeats are removed first, so a second down without an up never leaves two
			// chains running.
			handler.removeCallbacks(repeatRunnable);
			handler.postDelayed(repeatRunnable, initialDelay);
			this.view = view;
			clickListener.onClick(view);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			handler.removeCallbacks(repeatRunnable);
			this.view = null;
			return true;
		}

		// Other actions, such as moves, are left unconsumed.
		return false;
	}
}
