/*
 * Hides and shows an indicator image and the home toolbar as the user scrolls, fed either by a
 * list view's item scrolling or by an observable scroll view's pixel offsets. Both paths share
 * lastTopValue, the last first item or top offset, and lBusy, which blocks more toggling after one
 * has fired until the finger lifts or the list comes to rest.
 */
package de.brilefen.endlesscalendar.gui.view.scroll;

import android.app.Activity;
import android.os.Build;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import de.brilefen.endlesscalendar.util.DisplayUtils;
import de.brilefen.endlesscalendar.gui.activity.HomeActivity;

public class ScrollIndicatorListener implements AbsListView.OnScrollListener, ObservableScrollListener {

    Activity activity;
    ListView listView;
    ImageView imageView;
    /**
     * Static, so all instances share it; it holds a pixel offset when driven by a scroll view and
     * an item index when driven by a list.
     */
    static int lastTopValue = 0;
    boolean lBusy = false;
    boolean lScrollingUp = true;

    public ScrollIndicatorListener(Activity activity, ListView listView, ImageView imgView) {
        this.activity = activity;
        this.listView = listView;
        // Below Honeycomb the list is never hooked up, so only scroll view callbacks drive this
        // listener there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            listView.setOnScrollListener(this);
        }
        imageView = imgView;
    }

    @Override
    public void onTouchDown(ObservableScrollView scrollView) {

    }

    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
        // small scroll steps away from the top hide the indicator
        if (y > 0 && Math.abs(oldy - y) < DisplayUtils.dpToPx(activity, 40.0F) && !DisplayUtils.isLandscape(activity)) {
            if (!DisplayUtils.isTablet(activity) || DisplayUtils.isLandscape(activity) || HomeActivity.hideToolbar(activity)) {
                if (imageView != null) {
                    HomeActivity.hideView(imageView);
                }
                lBusy = true;
            }
            // Only small steps record the offset; a jump of 40 dp or more leaves lastTopValue as
            // it was, and reaching zero resets it.
            lastTopValue = y;
        } else if (y == 0) {
            lastTopValue = 0;
        }
    }

    @Override
    public void onTouchUp(ObservableScrollView scrollView) {
        // Shows toolbar and indicator only when resting at the top with nothing toggled during
        // this gesture; the flag is cleared either way.
        if (lastTopValue == 0 && !lBusy) {
            HomeActivity.showToolbar(activity);
            if (imageView != null) {
                HomeActivity.showView(imageView);
            }
        }
        lBusy = false;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int state) {
        if (state == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            lBusy = false;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (totalItemCount == 0)
            return;
        // More than three items beyond those visible: 14 items with 10 visible counts as large, 13
        // does not.
        boolean largeList = totalItemCount > visibleItemCount + 3;
        // react only to single-item steps or when resting at the top
        if ((lastTopValue != firstVisibleItem && Math.abs(lastTopValue - firstVisibleItem) == 1) || (lastTopValue == 0 && firstVisibleItem == 0)) {
            boolean go = true;
            // Resting at the top counts as scrolling up, so the first step down is a change of
            // direction and hides.
            boolean scrollingUp = lastTopValue >= firstVisibleItem;
            // Only an unblocked change of direction toggles. Example: lastTopValue 4 and first
            // item 5 give scrollingUp false; if the last direction was up it flips and, since 5 >
            // 0, hides.
            if (scrollingUp == lScrollingUp || lBusy)
                go = false;
            else
                lScrollingUp = scrollingUp;
            if (go) {
                if (!lScrollingUp && firstVisibleItem > 0) {
                    if (!DisplayUtils.isTablet(activity) || DisplayUtils.isLandscape(activity) || !largeList || HomeActivity.hideToolbar(activity)) {
                        if (imageView != null) {
                            HomeActivity.hideView(imageView);
                        }
                        lBusy = true;
                    }
                } else {
                    HomeActivity.showToolbar(activity);
                    if (imageView != null) {
                        HomeActivity.showView(imageView);
                    }
                    lBusy = true;
                }
            }
        }
        // Recorded even after multi-item jumps, so the next single step is measured from here.
        lastTopValue = firstVisibleItem;
    }

}
