package com.sonyericsson.j2.preferences;

import android.view.View;

/**
 * Interface for listening to swipe commands from user.
 */
public interface SwipeListener {

	/**
	 * Handle swipe right to left event.
	 *
	 * @param v the view that caught the swipe
	 */
	public void right2left(View v);

	/**
	 * Handle swipe left to right event.
	 *
	 * @param v the view that caught the swipe
	 */
	public void left2right(View v);

	/**
	 * Handle swipe top to bottom event.
	 *
	 * @param v the view that caught the swipe
	 */
	public void top2bottom(View v);

	/**
	 * Handle swipe bottom to top event.
	 *
	 * @param v the view that caught the swipe
	 */
	public void bottom2top(View v);

}
