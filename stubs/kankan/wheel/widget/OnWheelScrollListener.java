// Small stand-in for the kankan wheel library, written for this project from its own callers.
package kankan.wheel.widget;

/**
 * Told when a wheel starts and finishes moving (a drag by touch or an animated setCurrentItem).
 */
public interface OnWheelScrollListener {

	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
