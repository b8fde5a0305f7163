package com.sonyericsson.j2.preferences;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.sonyericsson.j2.AhaLog;

/**
 * Custom swipe detector class.
 */
public class SwipeDetector implements View.OnTouchListener {

    private float downX, downY, upX, upY;
    private SwipeListener mSwipeListener;
    static final String logTag = "ActivitySwipeDetector";
    /**
     * A distance of exactly 100 px is not a swipe, because the tests use a strict greater-than.
     */
    static final int MIN_DISTANCE = 100;

    /**
     * Instantiates a new swipe detector.
     *
     * @param swipeListener the listener to report swipes to
     */
    public SwipeDetector(SwipeListener swipeListener) {
        mSwipeListener = swipeListener;
    }

    /**
     * Reports a right to left swipe to the listener.
     *
     * @param v the view that the swipe bound to
     */
    public void onRightToLeftSwipe(View v) {
        mSwipeListener.right2left(v);
    }

    /**
     * Reports a left to right swipe to the listener.
     *
     * @param v the view that the swipe bound to
     */
    public void onLeftToRightSwipe(View v) {
        mSwipeListener.left2right(v);
    }

    /**
     * Reports a top to bottom swipe to the listener.
     *
     * @param v the view that the swipe bound to
     */
    public void onTopToBottomSwipe(View v) {
        AhaLog.d("onTopToBottomSwipe!");
        mSwipeListener.top2bottom(v);
    }

    /**
     * Reports a bottom to top swipe to the listener.
     *
     * @param v the view that the swipe bound to
     */
    public void onBottomToTopSwipe(View v) {
        AhaLog.d("onBottomToTopSwipe!");
        mSwipeListener.bottom2top(v);
    }

    /**
     * {@inheritDoc}
     */
    public boolean onTouch(View v, MotionEvent event) {
        // Only DOWN and UP are used. The start point is kept between the two, so a second UP
        // without a new DOWN compares against the old start point.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                upX = event.getX();
                upY = event.getY();

                // Positive deltaX means the finger moved left, negative means it moved right; the
                // same holds for deltaY, with negative meaning it moved down.
                float deltaX = downX - upX;
                float deltaY = downY - upY;

                // swipe horizontal?
                if (Math.abs(deltaX) > MIN_DISTANCE) {
                    // left or right
                    if (deltaX < 0) {
                        this.onLeftToRightSwipe(v);
                        return true;
                    }
                    if (deltaX > 0) {
                        this.onRightToLeftSwipe(v);
                        return true;
                    }
                } else {
                    Log.i(logTag, "Swipe was only " + Math.abs(deltaX) + " long, need at least "
                                    + MIN_DISTANCE);
                }
                // swipe vertical?
                if (Math.abs(deltaY) > MIN_DISTANCE) {
                    // top or down
                    if (deltaY < 0) {
                        this.onTopToBottomSwipe(v);
                        return true;
                    }
                    if (deltaY > 0) {
                        this.onBottomToTopSwipe(v);
                        return true;
                    }
                } else {
                    // When the vertical move is 100 px or less, this is treated as a tap: it calls
                    // performClick and returns false.
                    Log.i(logTag, "Swipe was only " + Math.abs(deltaY) + " long, need at least "
                                    + MIN_DISTANCE);
                    v.performClick();
                    return false;
                }

                return false; // no swipe horizontally and no swipe vertically
            case MotionEvent.ACTION_MOVE:
                return false;
        }
        return false;
    }

}
