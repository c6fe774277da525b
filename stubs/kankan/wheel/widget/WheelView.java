// Small stand-in for the kankan wheel library, written for this project from its own callers.
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.WheelViewAdapter;

/**
 * A vertical picker wheel. It shows visibleItems rows of its adapter's items with the current
 * item in the middle row, highlighted. A vertical drag moves the items; a cyclic wheel wraps
 * around at both ends, another one stops there.
 */
public class WheelView extends View {

	private static final int DEFAULT_VISIBLE_ITEMS = 5;
	private static final float ITEM_HEIGHT_DP = 40f;
	private static final float TEXT_SIZE_SP = 18f;

	private WheelViewAdapter viewAdapter;
	private int currentItem = 0;
	private int visibleItems = DEFAULT_VISIBLE_ITEMS;
	private boolean cyclic = false;

	private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();

	private int[] shadowColors;
	private int wheelBgResource = 0;
	private int wheelValResource = 0;
	private Drawable wheelBg;
	private Drawable wheelVal;

	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint currentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	// touch state
	private float lastTouchY;
	private float dragDistance;
	private float scrollOffset;
	private boolean dragging;

	public WheelView(Context context) {
		super(context);
		init();
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		float textSize = TEXT_SIZE_SP * getResources().getDisplayMetrics().scaledDensity;
		textPaint.setTextSize(textSize);
		textPaint.setTextAlign(Paint.Align.CENTER);
		currentPaint.setTextSize(textSize);
		currentPaint.setTextAlign(Paint.Align.CENTER);
		currentPaint.setFakeBoldText(true);
	}

	// ----------------------------------------------------------------- settings

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		// keeps the current item inside the new item range, without telling the listeners
		int count = getItemsCount();
		if (count > 0)
			currentItem = normalize(currentItem, count);
		requestLayout();
		invalidate();
	}

	public void setVisibleItems(int count) {
		this.visibleItems = Math.max(1, count);
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	/**
	 * Colours of the shadow drawn from the top and bottom edges towards the middle row.
	 */
	public void setShadowGradientColors(int[] colors) {
		this.shadowColors = colors == null ? null : colors.clone();
		invalidate();
	}

	/**
	 * Drawable resource drawn behind the whole wheel.
	 */
	public void setResource_WheelBg(int drawableResource) {
		this.wheelBgResource = drawableResource;
		this.wheelBg = null;
		invalidate();
	}

	/**
	 * Drawable resource drawn behind the current item's row.
	 */
	public void setResource_WheelVal(int drawableResource) {
		this.wheelValResource = drawableResource;
		this.wheelVal = null;
		invalidate();
	}

	// ----------------------------------------------------------------- current item

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/**
	 * Selects the item at index. A cyclic wheel wraps the index around, another one clamps it to
	 * the item range. The changing listeners hear of an actual change; an animated change is
	 * also reported to the scrolling listeners as one started and finished scroll.
	 */
	public void setCurrentItem(int index, boolean animated) {
		// The kankan library returns here without a change when there is no adapter or no items,
		// and for a non-cyclic wheel when index is out of range. This stub instead clamps such an
		// index and, with no items, still keeps a non-negative one. The library also scrolls an
		// animated change row by row, while this stub jumps at once, sending both scrolling
		// callbacks around a single onChanged.
		int count = getItemsCount();
		if (count > 0)
			index = normalize(index, count);
		else if (index < 0)
			return;
		if (index == currentItem)
			return;
		if (animated)
			notifyScrollingStarted();
		changeCurrentItem(index);
		if (animated)
			notifyScrollingFinished();
	}

	private int normalize(int index, int count) {
		if (cyclic) {
			index %= count;
			return index < 0 ? index + count : index;
		}
		return Math.max(0, Math.min(count - 1, index));
	}

	private void changeCurrentItem(int index) {
		int old = currentItem;
		currentItem = index;
		invalidate();
		if (old != index) {
			for (OnWheelChangedListener listener : new ArrayList<>(changingListeners))
				listener.onChanged(this, old, index);
		}
	}

	private void notifyScrollingStarted() {
		for (OnWheelScrollListener listener : new ArrayList<>(scrollingListeners))
			listener.onScrollingStarted(this);
	}

	private void notifyScrollingFinished() {
		for (OnWheelScrollListener listener : new ArrayList<>(scrollingListeners))
			listener.onScrollingFinished(this);
	}

	private int getItemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	/**
	 * Moves by steps items (positive = later items); returns false at the end of a non-cyclic
	 * wheel.
	 */
	private boolean moveBy(int steps) {
		int count = getItemsCount();
		if (count == 0)
			return false;
		int target = currentItem + steps;
		if (!cyclic && (target < 0 || target >= count))
			return false;
		changeCurrentItem(normalize(target, count));
		return true;
	}

	// ----------------------------------------------------------------- touch

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getItemsCount() == 0)
			return false;
		// Unlike the library's wheel, which can be flung and keeps moving after the finger lifts,
		// this stub only follows the drag and snaps to the nearest row on release.
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastTouchY = event.getY();
			dragDistance = 0;
			scrollOffset = 0;
			dragging = false;
			ViewParent parent = getParent();
			if (parent != null)
				parent.requestDisallowInterceptTouchEvent(true);
			return true;
		case MotionEvent.ACTION_MOVE: {
			float dy = event.getY() - lastTouchY;
			lastTouchY = event.getY();
			dragDistance += Math.abs(dy);
			if (!dragging) {
				if (dragDistance < ViewConfiguration.get(getContext()).getScaledTouchSlop())
					return true;
				dragging = true;
				notifyScrollingStarted();
			}
			scrollBy(dy);
			return true;
		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				// snaps to the nearest row
				float itemHeight = getItemHeight();
				if (scrollOffset >= itemHeight / 2)
					moveBy(-1);
				else if (scrollOffset <= -itemHeight / 2)
					moveBy(1);
				scrollOffset = 0;
				dragging = false;
				invalidate();
				notifyScrollingFinished();
			}
			return true;
		default:
			return true;
		}
	}

	/**
	 * A finger moving down by one row height shows the previous item, moving up the next one.
	 */
	private void scrollBy(float dy) {
		float itemHeight = getItemHeight();
		scrollOffset += dy;
		while (scrollOffset >= itemHeight) {
			if (!moveBy(-1)) {
				scrollOffset = 0;
				break;
			}
			scrollOffset -= itemHeight;
		}
		while (scrollOffset <= -itemHeight) {
			if (!moveBy(1)) {
				scrollOffset = 0;
				break;
			}
			scrollOffset += itemHeight;
		}
		// no half-row pull beyond the ends of a non-cyclic wheel
		if (!cyclic && ((scrollOffset > 0 && currentItem == 0)
				|| (scrollOffset < 0 && currentItem == getItemsCount() - 1)))
			scrollOffset = 0;
		invalidate();
	}

	// ----------------------------------------------------------------- size and drawing

	private float getItemHeight() {
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		if (height > 0)
			return height / (float) visibleItems;
		return ITEM_HEIGHT_DP * getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float maxText = 0;
		int count = getItemsCount();
		for (int i = 0; i < Math.min(count, 100); i++) {
			CharSequence text = viewAdapter.getItemText(i);
			if (text != null)
				maxText = Math.max(maxText, currentPaint.measureText(text.toString()));
		}
		float itemHeight = ITEM_HEIGHT_DP * getResources().getDisplayMetrics().density;
		int wantedWidth = (int) (maxText + itemHeight) + getPaddingLeft() + getPaddingRight();
		int wantedHeight = (int) (itemHeight * visibleItems) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(Math.max(wantedWidth, getSuggestedMinimumWidth()), widthMeasureSpec),
				resolveSize(Math.max(wantedHeight, getSuggestedMinimumHeight()), heightMeasureSpec));
	}

	private Drawable loadDrawable(int resource) {
		if (resource == 0)
			return null;
		try {
			return getResources().getDrawable(resource, getContext().getTheme());
		} catch (RuntimeException e) {
			return null;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		if (width <= 0 || height <= 0)
			return;

		if (wheelBg == null)
			wheelBg = loadDrawable(wheelBgResource);
		if (wheelBg != null) {
			wheelBg.setBounds(0, 0, width, height);
			wheelBg.draw(canvas);
		}

		float itemHeight = getItemHeight();
		float centerY = getPaddingTop() + (height - getPaddingTop() - getPaddingBottom()) / 2f;
		float centerX = getPaddingLeft() + (width - getPaddingLeft() - getPaddingRight()) / 2f;

		if (wheelVal == null)
			wheelVal = loadDrawable(wheelValResource);
		if (wheelVal != null) {
			wheelVal.setBounds(0, (int) (centerY - itemHeight / 2), width, (int) (centerY + itemHeight / 2));
			wheelVal.draw(canvas);
		}

		int count = getItemsCount();
		if (count > 0) {
			int color = viewAdapter.getTextColor();
			textPaint.setColor(color);
			textPaint.setAlpha(Math.round(Color.alpha(color) * 0.6f));
			currentPaint.setColor(color);
			int reach = visibleItems / 2 + 2;
			for (int i = -reach; i <= reach; i++) {
				int index = currentItem + i;
				if (cyclic)
					index = normalize(index, count);
				else if (index < 0 || index >= count)
					continue;
				CharSequence text = viewAdapter.getItemText(index);
				if (text == null)
					continue;
				Paint paint = (i == 0) ? currentPaint : textPaint;
				float rowCenter = centerY + i * itemHeight + scrollOffset;
				float baseline = rowCenter - (paint.descent() + paint.ascent()) / 2;
				canvas.drawText(text.toString(), centerX, baseline, paint);
			}
		}

		if (shadowColors != null && shadowColors.length >= 2) {
			int shadowHeight = (int) Math.max(0, centerY - itemHeight / 2);
			if (shadowHeight > 0) {
				GradientDrawable top = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, shadowColors);
				top.setBounds(0, 0, width, shadowHeight);
				top.draw(canvas);
				GradientDrawable bottom = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, shadowColors);
				bottom.setBounds(0, height - shadowHeight, width, height);
				bottom.draw(canvas);
			}
		}
	}
}
