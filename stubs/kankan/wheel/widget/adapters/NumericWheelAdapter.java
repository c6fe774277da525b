// Small stand-in for the kankan wheel library, written for this project from its own callers.
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.graphics.Color;

/**
 * The whole numbers minValue .. maxValue; item 0 is minValue.
 */
public class NumericWheelAdapter implements WheelViewAdapter {

	private final int minValue;
	private final int maxValue;
	private int textColor = Color.BLACK;

	/**
	 * The digits 0 .. 9.
	 */
	public NumericWheelAdapter(Context context) {
		this(context, 0, 9);
	}

	public NumericWheelAdapter(Context context, int minValue, int maxValue) {
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	@Override
	public int getTextColor() {
		return textColor;
	}

	@Override
	public int getItemsCount() {
		return Math.max(0, maxValue - minValue + 1);
	}

	@Override
	public CharSequence getItemText(int index) {
		if (index < 0 || index >= getItemsCount())
			return null;
		return Integer.toString(minValue + index);
	}
}
