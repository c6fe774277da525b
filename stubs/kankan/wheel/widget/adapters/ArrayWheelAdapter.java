// Small stand-in for the kankan wheel library, written for this project from its own callers.
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.graphics.Color;

/**
 * The given items, shown by their toString().
 */
public class ArrayWheelAdapter<T> implements WheelViewAdapter {

	private final T[] items;
	private int textColor = Color.BLACK;

	public ArrayWheelAdapter(Context context, T[] items) {
		this.items = items;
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
		return items == null ? 0 : items.length;
	}

	@Override
	public CharSequence getItemText(int index) {
		if (index < 0 || index >= getItemsCount())
			return null;
		T item = items[index];
		if (item instanceof CharSequence)
			return (CharSequence) item;
		return String.valueOf(item);
	}
}
