// Small stand-in for the kankan wheel library, written for this project from its own callers.
package kankan.wheel.widget.adapters;

/**
 * The items a WheelView shows.
 */
public interface WheelViewAdapter {

	int getItemsCount();

	/**
	 * The text of the item at index (0 .. getItemsCount() - 1), or null for another index.
	 */
	CharSequence getItemText(int index);

	/**
	 * Colour the wheel draws the item texts in.
	 */
	int getTextColor();
}
