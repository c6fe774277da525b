/*
 * Handler run on the main looper that shows a full-width overlay at the top of the screen for one
 * detected date. handleMessage builds the label from the date and adds a time when
 * DateTextParser.containsDateInfo accepts the clipboard text. It wires the add and cancel buttons,
 * a tap on the whole view and a timer to listeners, and each of them detaches this same view.
 */
package de.brilefen.endlesscalendar.service.clipboard;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import de.brilefen.endlesscalendar.R;
import de.brilefen.endlesscalendar.util.LocaleUtils;
import de.brilefen.endlesscalendar.util.date.CalendarDate;
import de.brilefen.endlesscalendar.model.calendar.CalendarDay;
import de.brilefen.endlesscalendar.core.timer.RepeatingTimer;

final class SingleDatePopup extends Handler {
    final Context context;
    final CalendarDate date;
    final String text;

    SingleDatePopup(Looper looper, Context context, CalendarDate date, String text) {
        super(looper);

        this.context = context;
        this.date = date;
        this.text = text;
    }

    @Override
    public void handleMessage(Message message) {

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        int flags;
        // From Android O, app overlays must use TYPE_APPLICATION_OVERLAY, so older releases fall
        // back to TYPE_PHONE; the value is passed as the window type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            flags = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            flags = WindowManager.LayoutParams.TYPE_PHONE;
        }

        // FLAG_NOT_FOCUSABLE leaves key input with the window underneath; TRANSLUCENT allows a
        // see-through background.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                flags,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);

        // Position the view at the top, full width.
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        // Replaces the WRAP_CONTENT width given to the constructor, so the bar spans the screen.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.x = 0;
        params.y = 0;

        LayoutInflater mInflater = (LayoutInflater)context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final View mTopView = mInflater.inflate(R.layout.clipboard_watcher, null);

        final Button add = mTopView.findViewById(R.id.add);
        add.setOnClickListener(new AddClickListener(this, wm, mTopView));

        final Button cancel = mTopView.findViewById(R.id.cancel);
        cancel.setOnClickListener(new CancelClickListener(this, wm, mTopView));

        final TextView tv = mTopView.findViewById(R.id.date);
        // The label is the short weekday name for the date's year, then a comma and a space, then
        // the date as CalendarDay formats it for that year; the clipboard text is also handed to
        // the CalendarDay.
        CalendarDay day = new CalendarDay(date.getDayOfMonth(), date.getMonth(), text);
        String date_text = day.getWeekdayShortName(date.getYear(), context) + ", " + day.formatDate(date.getYear());
        // The formatted time of date is appended after a space only when containsDateInfo returns
        // true for the clipboard text.
        if (DateTextParser.containsDateInfo(context, text)) {
            date_text += " " + LocaleUtils.formatTime(date, context);
        }
        tv.setText(date_text);

        mTopView.setOnClickListener(new DismissClickListener(this, wm, mTopView));

        // Remove the view automatically after 10 seconds.
        final RepeatingTimer timer = new RepeatingTimer(10000);
        timer.setListener(new AutoDismissTimerListener(this, timer, wm, mTopView));

        // Show the view.
        wm.addView(mTopView, params);
    }
}
