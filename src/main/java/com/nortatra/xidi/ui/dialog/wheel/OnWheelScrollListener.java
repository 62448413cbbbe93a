package com.nortatra.xidi.ui.dialog.wheel;

/**
 * Wheel scrolled listener interface.
 * <p>
 * The callback methods of this class are called when the wheel
 * starts and stops scrolling
 */

public interface OnWheelScrollListener {

    /**
     * Callback method to be invoked when scrolling started
     * @param wheel the wheel view
     */
    void onScrollingStarted(WheelView wheel);

    /**
     * Callback method to be invoked when scrolling ended
     * @param wheel the wheel view
     */
    void onScrollingFinished(WheelView wheel);
}
