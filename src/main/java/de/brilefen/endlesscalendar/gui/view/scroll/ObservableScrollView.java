/*
 * Scroll view that passes its scroll changes and its touch press and release to one optional
 * listener, so another object can react to scrolling without subclassing the view. Scroll changes
 * reach the listener after the base class has applied them; touches reach it before the base class
 * handles them.
 */
package de.brilefen.endlesscalendar.gui.view.scroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class ObservableScrollView extends ScrollView {

    private ObservableScrollListener scrollListener = null;

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            scrollListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Only press and release are reported; moves and cancels go to the base class without a
        // callback, and the base class result is returned either way.
        if (scrollListener != null) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                scrollListener.onTouchDown(this);
            } else if (ev.getAction() == MotionEvent.ACTION_UP) {
                scrollListener.onTouchUp(this);
            }
        }
        return super.onTouchEvent(ev);
    }

}
