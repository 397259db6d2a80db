/*
 * Counts taps on a view and, 300 ms after the first tap, calls onDoubleClick for two or more taps
 * or onSingleClick for exactly one, then resets the count. The Handler is bound to the looper of
 * the thread that constructs this helper.
 */
package com.velbevo.zekart.wildparktv.utility;

import android.os.Handler;
import android.view.View;

public class DoubleClickHelper implements View.OnClickListener
{
	public interface DoubleClickListener
	{
		void onDoubleClick(View v);
		void onSingleClick(View v);
	}

	private static final long DOUBLE_CLICK_INTERVAL = 300;

	private final Handler handler;
	private final DoubleClickListener doubleClickListener;

	private int clicks;
	private boolean isBusy;

	public DoubleClickHelper(final DoubleClickListener listener)
	{
		handler = new Handler();
		clicks = 0;
		isBusy = false;

		doubleClickListener = listener;
	}

	@Override
	public void onClick(final View v)
	{
		if (isBusy) {
			return;
		}
		isBusy = true;

		clicks++;

		// clicks are counted during the interval, then dispatched as single or double click
		if (clicks == 1) handler.postDelayed(() -> {
			if (clicks >= 2) {
				doubleClickListener.onDoubleClick(v);
			}
			if (clicks == 1) {
				doubleClickListener.onSingleClick(v);
			}

			clicks = 0;
		}, DOUBLE_CLICK_INTERVAL);

		isBusy = false;
	}

}
