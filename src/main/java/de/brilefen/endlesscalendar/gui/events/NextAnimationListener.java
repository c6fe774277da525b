package de.brilefen.endlesscalendar.gui.events;

import android.view.animation.Animation;

/**
 * Listener of the in_from_left slide of the year calendar (onNext).
 * When the slide ends it posts itself, and running calls nextYear on the
 * fragment. Posting keeps the change out of the animation callback.
 */
class NextAnimationListener implements Animation.AnimationListener, Runnable {
   final YearCalendarFragment fragment;

   NextAnimationListener(YearCalendarFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void onAnimationEnd(Animation animation) {
      fragment.calendarView.post(this);
   }

   @Override
   public void onAnimationRepeat(Animation animation) {
   }

   @Override
   public void onAnimationStart(Animation animation) {
   }

   @Override
   public void run() {
      fragment.nextYear();
   }
}
