// Small stand-in for the kankan wheel library, written for this project from its own callers.
package kankan.wheel.widget;

/**
 * Told when a wheel's current item changes.
 */
public interface OnWheelChangedListener {

	/**
	 * oldValue and newValue are item indexes; they always differ.
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
