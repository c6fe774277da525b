/*
 * Detects horizontal swipes on a view and reports them to a SwipeListener. ACTION_DOWN records the
 * start point. ACTION_MOVE decides whether the gesture is a swipe and, once it is, asks the parent
 * not to intercept. ACTION_UP fires onSwipeRight or onSwipeLeft by direction and releases the
 * parent. The fields carry state across calls, so events must arrive in gesture order.
 * ACTION_CANCEL blocks detection until the next down.
 */
package de.brilefen.endlesscalendar.gui.swipe;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import de.brilefen.endlesscalendar.util.DisplayUtils;

public class SwipeTouchListener implements View.OnTouchListener {
    /**
     * The start point stays 0 until the first down. Starts at 0 on either axis never become
     * swipes, because the move check requires both coordinates to be above 0.
     */
    private int downX = 0;
    private int downY = 0;
    private SwipeListener listener;
    private Context context;
    /**
     * Set during a move, cleared on up and on cancel.
     */
    private boolean swiping = false;
    private boolean cancelled = false;

    public SwipeTouchListener(final Context context, final SwipeListener listener) {
        this.listener = listener;
        this.context = context;
    }

    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        // A down falls through to return false, so the view still handles the press itself.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = (int) event.getX();
            downY = (int) event.getY();
            cancelled = false;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {

            // a swipe is a mostly horizontal move of more than 50dp
            if (!swiping && !cancelled && (downX > 0) && (downY > 0)) {
                // For example, with a 50dp threshold of 100 px and a start at (200,300), a move to
                // (320,340) counts as a swipe: 120 > 100 and 120 > 80. A move to (320,370) does
                // not, because 120 < 140, and the test repeats on later moves.
                swiping = ((Math.abs(event.getX() - downX) > DisplayUtils.dpToPx(context, 50.0F)) &&
                        (Math.abs(event.getX() - downX) > Math.abs(event.getY() - downY) * 2.0F)
                );

                if ((swiping && (v != null)) && (v.getParent() != null)) {
                    v.getParent().requestDisallowInterceptTouchEvent(swiping);
                }
            }
            // Once swiping, moves are consumed so the view's own touch handling stops scrolling or
            // selecting.
            return swiping;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {

            // An up without a swipe is left to the view, so taps still work. It also clears a
            // leftover cancel.
            if (!swiping || cancelled) {
                cancelled = false;
                return false;
            }

            // Direction is taken from the release point. With a start x of 200 and a 100 px
            // threshold, release at 350 gives onSwipeRight and release at 60 gives onSwipeLeft. A
            // release within the threshold fires nothing but is still consumed.
            if (event.getX() - DisplayUtils.dpToPx(context, 50.0F) > downX) {
                if (listener != null) {
                    listener.onSwipeRight();
                }
            } else if (event.getX() + DisplayUtils.dpToPx(context, 50.0F) < downX) {
                if (listener != null) {
                    listener.onSwipeLeft();
                }
            }

            if (((v != null) && (v.getParent() != null))) {
                v.getParent().requestDisallowInterceptTouchEvent(false);
            }
            swiping = false;
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            swiping = false;
            cancelled = true;
        }
        return false;
    }
}
