/*
 * Finds the nearest upcoming reminder or alarm across all stored schedules and registers one exact
 * system alarm for it, then handles the wake-up when the work arrives. initService picks the
 * earliest Occurrence through findNextPlannedTime and sets an alarm for a broadcast to
 * ScheduleBroadcastReceiver, carrying the planned minute as the "scheduled" extra. onHandleWork
 * passes the intent to process, which truncates that time to the minute and calls processSchedule.
 * processSchedule posts notifications for due reminders, opens the alarm screen for enabled
 * schedules, converts ended repeating occurrences into one-off schedules, then moves one minute
 * ahead and calls initService again. All paths share the CalendarStore singleton and its
 * alarmNotifier.
 */
package de.brilefen.endlesscalendar.service.notification;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;
import android.support.v4.app.NotificationCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import de.brilefen.endlesscalendar.R;
import de.brilefen.endlesscalendar.gui.ColorPalettes;
import de.brilefen.endlesscalendar.gui.activity.edit.SchedulingEditorActivity;
import de.brilefen.endlesscalendar.gui.activity.misc.NotificationActivity;
import de.brilefen.endlesscalendar.settings.AppSettings;
import de.brilefen.endlesscalendar.settings.CalendarStore;
import de.brilefen.endlesscalendar.util.LocaleUtils;
import de.brilefen.endlesscalendar.util.date.CalendarDate;
import de.brilefen.endlesscalendar.model.calendar.CalendarDay;
import de.brilefen.endlesscalendar.schedule.model.IconMapper;
import de.brilefen.endlesscalendar.schedule.model.Occurrence;
import de.brilefen.endlesscalendar.schedule.model.Schedule;
import de.brilefen.endlesscalendar.recurrence.OnceRule;
import de.brilefen.endlesscalendar.recurrence.Rule;
import de.brilefen.endlesscalendar.core.timer.RepeatingTimer;
import de.brilefen.endlesscalendar.core.timer.TimerListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class ScheduleNotificationService extends JobIntentService
{
	// Unique job ID for this service (must be the same across the application).
    public static final int JOB_ID = 2;

	/**
	 * Queues an intent for onHandleWork under JOB_ID, so every caller shares a single job identity
	 * for this service.
	 */
	public static void enqueueWork(Context context, Intent work) {
		enqueueWork(context, ScheduleNotificationService.class, JOB_ID, work);
	}

	/**
	 * Milliseconds used twice: as the pause after each notification and as how long an overlay
	 * stays on screen.
	 */
	private static final int WAIT_TIME_FOR_NEXT_NOTIFICATION = 2000;

	@Override
	protected void onHandleWork(@NonNull Intent intent)
	{
		process(intent);
	}

	/**
	 * When the next occurrence is already earlier than now, it is handled at once rather than
	 * scheduled; because processSchedule calls back here one minute later, overdue occurrences are
	 * worked through one after another.
	 */
	public static void initService(Context context, CalendarDate date)
	{
		List<Schedule> schedules = CalendarStore.getInstance(context).getDates();

		Intent myIntent = new Intent(context, ScheduleBroadcastReceiver.class);
		// This extra-less PendingIntent is enough for the cancel on the empty branch, because
		// Android matches PendingIntents without comparing extras.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 0, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

		Occurrence plannedTime = findNextPlannedTime(schedules, date);

		if (plannedTime != null)
		{
			if (plannedTime.time.compareDate(new CalendarDate()) < 0)
			{
				processSchedule(context, plannedTime.time);
			}
			else
			{
				Calendar calendar = Calendar.getInstance();
				calendar.set(Calendar.YEAR, plannedTime.time.getYear());
				// Calendar months are zero-based while CalendarDate months are one-based here, so
				// month 3 becomes Calendar index 2.
				calendar.set(Calendar.MONTH, plannedTime.time.getMonth() - 1);
				calendar.set(Calendar.DAY_OF_MONTH, plannedTime.time.getDayOfMonth());
				calendar.set(Calendar.HOUR_OF_DAY, plannedTime.time.getHour());
				calendar.set(Calendar.MINUTE, plannedTime.time.getMinute());
				calendar.set(Calendar.SECOND, 0);

				// The extra stores the planned minute before any early shift below, so process
				// later sees the real occurrence time.
				myIntent.putExtra("scheduled", calendar.getTime().getTime());
				myIntent.putExtra("scheduledText", new SimpleDateFormat("dd.MM.yyyy HH:mm").format(calendar.getTime()));

				// Rebuilt with FLAG_UPDATE_CURRENT so the registered intent carries the new
				// extras.
				pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 0, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);

				CalendarDate quarter = new CalendarDate();
				quarter.addMinutes(15);
				// Reminders more than 15 minutes away fire 2 minutes early; for example, a
				// reminder due at 10:00 with the current time at 9:00 wakes at 9:58. Alarms and
				// reminders within 15 minutes are not shifted.
				if (!plannedTime.selected && calendar.getTime().compareTo(quarter.toDate()) > 0)
				{
					calendar.add(Calendar.MINUTE, -2);
				}

				// Drops any earlier registration before the new one is set, since request code 0
				// is shared by all of them.
				alarmManager.cancel(pendingIntent);
				// Alarms use setAlarmClock on Lollipop and newer; its show intent opens the editor
				// with the "auxiliary" action for that day.
				if (plannedTime.selected && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
				{
					// Key is the year, the two-digit month, the two-digit day and the label, so
					// month 3 is written "03" and month 11 stays "11". It has the same format as
					// the checkCode built in processSchedule.
					String key = (plannedTime.time.getYear() + (plannedTime.time.getMonth() < 10 ? "0" : "") + plannedTime.time.getMonth() + (plannedTime.time.getDayOfMonth() < 10 ? "0" : "") + plannedTime.time.getDayOfMonth() + plannedTime.label);
					Intent auxIntent = new Intent(context, SchedulingEditorActivity.class);
					auxIntent.putExtra("action", "auxiliary");
					auxIntent.putExtra("schedule", key);
					auxIntent.putExtra("planindex", plannedTime.index);
					auxIntent.putExtra("year", plannedTime.time.getYear());
					auxIntent.putExtra("month", plannedTime.time.getMonth());
					auxIntent.putExtra("day", plannedTime.time.getDayOfMonth());
					// Using key.hashCode as the request code keeps show intents for different days
					// or titles apart.
					PendingIntent pendingAuxIntent = PendingIntent.getActivity(context, key.hashCode(), auxIntent, PendingIntent.FLAG_UPDATE_CURRENT);
					alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(calendar.getTimeInMillis(), pendingAuxIntent), pendingIntent);
				}
				else
				{
					// Before KitKat, set is exact. Between KitKat and M, setExact is needed for
					// exact timing. From M on, setExactAndAllowWhileIdle also fires during Doze.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
						alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
					else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
						alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
					else
					{
						alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
					}
				}
			}
		}
		else
		{
			// No reminder or alarm remains, so the pending wake-up is removed.
			alarmManager.cancel(pendingIntent);
		}
	}

	/**
	 * Returns the earliest candidate not before date across all schedules, or null when there is
	 * none. Within a schedule, the alarm wins over the reminder when it is earlier or at the same
	 * time. Only the winning occurrence gets its label set to the schedule title.
	 */
	private static Occurrence findNextPlannedTime(List<Schedule> schedules, CalendarDate date)
	{
		Occurrence minPlannedTime = null;

		for (Schedule schedule : schedules)
		{
			if (schedule == null)
			{
				continue;
			}

			if (schedule.hasReminders() || schedule.enabled)
			{
				final Occurrence remindTime = schedule.hasReminders() ? schedule.findReminder(date) : null;
				Occurrence alarmTime = schedule.enabled ? schedule.findOffsetOccurrence(date) : null;

				if (alarmTime != null)
				{
					// selected marks an alarm occurrence; initService uses it to choose
					// setAlarmClock and to skip the 2-minute early shift.
					alarmTime.selected = true;
				}

				// A reminder found before date is discarded, as is an alarm in the next check.
				Occurrence plannedTime = (remindTime != null && remindTime.time.compareDate(date) < 0) ? null : remindTime;
				if (alarmTime != null && alarmTime.time.compareDate(date) < 0)
				{
					alarmTime = null;
				}
				// With a reminder and an alarm both at 9:50, compareTime gives 0 and the alarm is
				// chosen.
				if (plannedTime == null || (alarmTime != null && alarmTime.compareTime(plannedTime) <= 0))
				{
					plannedTime = alarmTime;
				}

				if (plannedTime != null && (minPlannedTime == null || plannedTime.compareTime(minPlannedTime) < 0))
				{
					plannedTime.label = schedule.title;
					minPlannedTime = plannedTime;
				}
			}
		}

		return minPlannedTime;
	}

	private void process(Intent intent)
	{
		// When schedule notifications are turned off, nothing is shown and no new alarm is
		// registered on this path.
		if (!AppSettings.isNotifySchedule(this))
		{
			return;
		}

		CalendarDate calendarDate = new CalendarDate();
		// Without the "scheduled" extra, the current time is used.
		if (intent.hasExtra("scheduled"))
		{
			calendarDate.setDate(new Date(intent.getLongExtra("scheduled", (new Date()).getTime())));
		}
		// Truncates to the whole minute so findOccurrence can match it; for example, 10:00:37.250
		// becomes 10:00:00.000.
		calendarDate.addSeconds(-calendarDate.getSecond());
		calendarDate.addMillis(-calendarDate.getMillisecond());

		processSchedule(this, calendarDate);
	}

	/**
	 * Handles every stored schedule that has an occurrence at date, then rescues ended
	 * occurrences. It also advances date by one minute in place before rescheduling.
	 */
	private static void processSchedule(final Context context, final CalendarDate date)
	{
		for (final Schedule schedule : CalendarStore.getInstance(context).getDates())
		{
			if (schedule == null)
			{
				continue;
			}

			final Occurrence plannedTime = schedule.findOccurrence(date);
			if (plannedTime != null)
			{
				if (schedule.hasReminders() && schedule.isReminderDue(date))
				{
					// CalendarDay is used only to get the relative day text for the overlay label.
					CalendarDay day = new CalendarDay(plannedTime.time.getDayOfMonth(), plannedTime.time.getMonth(), plannedTime.time.getYear(), schedule.title, schedule, 0);

					// A year of -1 falls back to the store's year. All-day rules get no time after
					// the day text.
					String day_label = day.describeRelativeDay((day.year > -1 ? day.year : CalendarStore.getInstance(context).year), context) + " " + (schedule.rules.get(plannedTime.index).isAllDay() ? "" : LocaleUtils.formatTime(plannedTime.time, context));
					// The title is the time followed by the schedule title. The last argument says
					// the rule is a single occurrence, which changes the labels of both actions.
					showNotification(context, LocaleUtils.formatTime(plannedTime.time, context) + " " + schedule.title, schedule.note, IconMapper.iconForCategory(schedule.iconIndex), schedule.soundUri, ColorPalettes.getColor(schedule.colorIndex), (plannedTime.time.getYear() + (plannedTime.time.getMonth() < 10 ? "0" : "") + plannedTime.time.getMonth() + (plannedTime.time.getDayOfMonth() < 10 ? "0" : "") + plannedTime.time.getDayOfMonth() + schedule.title), day_label, ColorPalettes.getLightColor(schedule.colorIndex), plannedTime, (schedule.rules.get(plannedTime.index).getClass() == OnceRule.class));
					// Records date as the last check for this schedule after its reminder is
					// shown.
					schedule.setLastCheck(date);
				}

				// tryNotify decides whether this alarm actually fires.
				if (schedule.enabled && schedule.tryNotify(date))
				{
					showAlarm(context, schedule);
				}
			}
		}

		// Runs after notifications so that occurrences handled in this minute are already shown
		// before being converted.
		RescueExpiredSchedules(context, date);

		// Verschiebe das Datum um 1 Minute nach vorne
		date.addMinutes(1);
		// The search restarts one minute after the handled minute, so the same occurrence is not
		// found again.
		initService(context, date);
	}

	/**
	 * Only one alarm can be active: while alarmNotifier.event holds a schedule, later alarms are
	 * ignored.
	 */
	private static void showAlarm(Context context, Schedule schedule)
	{
		if (CalendarStore.getInstance(context).alarmNotifier.event == null)
		{
			CalendarStore.getInstance(context).alarmNotifier.event = schedule;
			CalendarStore.getInstance(context).alarmNotifier.alarmDismissed = false;
			Intent launchIntent = new Intent(context, NotificationActivity.class);
			launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(launchIntent);
		}
	}

	/**
	 * checkCode.hashCode serves as the notification id and as request codes. The exception intent
	 * uses id + 1 because it targets the same activity as the auxiliary intent and differs only in
	 * extras, which would otherwise make both resolve to one PendingIntent.
	 */
	private static void showNotification(final Context context, String title, String content, int resource, Uri soundUri, int color, String checkCode, String describeDay, int overlayColor, final Occurrence plannedTime, final boolean isOnceOccurrence)
	{
		Intent intent = new Intent(context, NotificationActivity.class);
		int id = checkCode.hashCode();
		PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		Intent auxIntent  = new Intent(context, SchedulingEditorActivity.class);
		auxIntent.putExtra("action", "auxiliary");
		auxIntent.putExtra("schedule", checkCode);
		auxIntent.putExtra("planindex", plannedTime.index);
		auxIntent.putExtra("year", plannedTime.time.getYear());
		auxIntent.putExtra("month", plannedTime.time.getMonth());
		auxIntent.putExtra("day", plannedTime.time.getDayOfMonth());
		PendingIntent pendingAuxIntent = PendingIntent.getActivity(context, id, auxIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		Intent exceptionIntent = new Intent(context, SchedulingEditorActivity.class);
		exceptionIntent.putExtra("action", "exception");
		exceptionIntent.putExtra("schedule", checkCode);
		exceptionIntent.putExtra("planindex", plannedTime.index);
		exceptionIntent.putExtra("year", plannedTime.time.getYear());
		exceptionIntent.putExtra("month", plannedTime.time.getMonth());
		exceptionIntent.putExtra("day", plannedTime.time.getDayOfMonth());
		PendingIntent pendingExceptionIntent = PendingIntent.getActivity(context, id + 1, exceptionIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "de.brilefen.endlesscalendar.schedule").setSmallIcon(resource).setContentTitle(title).setContentText(content)
				.addAction(R.drawable.ic_action_reply, context.getString(isOnceOccurrence ? R.string.reschedule : R.string.action_auxiliary), pendingAuxIntent).addAction(R.drawable.ic_action_remove, context.getString(isOnceOccurrence ? R.string.delete : R.string.action_not_this_day),
						pendingExceptionIntent);

		builder.setContentIntent(pendingIntent);
		builder.setAutoCancel(true);
		// The LED is on for 500 ms and off for 1000 ms.
		builder.setLights(color, 500, 1000);
		if (AppSettings.isNotifyVibrate(context))
		{
			// Android vibration patterns begin with a delay: wait 600, vibrate 400, wait 600,
			// vibrate 400.
			builder.setVibrate(new long[] { 600, 400, 600, 400 });
		}
		builder.setStyle(new NotificationCompat.InboxStyle());
		// Falls back to the system default notification sound when the schedule has none.
		builder.setSound(soundUri == null ? RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION) : soundUri);
		NotificationManager mNotifyMgr = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification note = builder.build();
		// Reusing checkCode.hashCode replaces an earlier notification for the same day and title
		// instead of stacking a second one.
		mNotifyMgr.notify(checkCode.hashCode(), note);

		try
		{
			if (AppSettings.isOverlay(context))
				showOverlay(context, title, resource, overlayColor, describeDay);
			// Blocks the calling thread for 2 seconds so consecutive notifications and overlays do
			// not collide. Any exception, including an interruption, is ignored.
			Thread.sleep(WAIT_TIME_FOR_NEXT_NOTIFICATION);
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Views must be added on the main thread, so the work is posted as a message to a handler on
	 * the main looper.
	 */
	private static void showOverlay(final Context context, final String title, final int resource, final int color, final String describeDay)
	{
		Message message = new Handler(Looper.getMainLooper())
		{
			@Override
			public void handleMessage(Message msg)
			{
				try
				{
					final WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
					// Android O and newer require TYPE_APPLICATION_OVERLAY; older versions use
					// TYPE_PHONE. FLAG_NOT_FOCUSABLE leaves key input to the window underneath.
					final WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY: WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
						PixelFormat.TRANSLUCENT);
					params.gravity = Gravity.TOP | Gravity.CENTER;
					// Overrides the WRAP_CONTENT width so the banner spans the screen at the top.
					params.width = WindowManager.LayoutParams.FILL_PARENT;
					params.x = 0;
					params.y = 0;

					LayoutInflater inflater = (LayoutInflater)context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View view = inflater.inflate(R.layout.overlay, null);

					ImageView icon = (ImageView)view.findViewById(R.id.icon);
					icon.setBackgroundColor(color);
					icon.setImageResource(resource);
					((TextView)view.findViewById(R.id.name)).setText(title);
					((TextView)view.findViewById(R.id.date)).setText(describeDay);
					// A tap removes the banner and opens NotificationActivity. A failed removal is
					// ignored, so the activity still opens.
					view.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							try
							{
								windowManager.removeView(view);
							}
							catch (Exception e)
							{
							}
							Intent alarmIntent = new Intent(context, NotificationActivity.class);
							alarmIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(alarmIntent);
						}
					});

					// On its first callback the timer stops itself and removes the banner, so the
					// overlay lasts about WAIT_TIME_FOR_NEXT_NOTIFICATION.
					final RepeatingTimer timer = new RepeatingTimer(WAIT_TIME_FOR_NEXT_NOTIFICATION);
					timer.setListener(new TimerListener()
					{
						@Override
						public void onTimer(RepeatingTimer repeatingTimer)
						{
							timer.stop();
							try
							{
								windowManager.removeView(view);
							}
							catch (Exception e)
							{
							}
						}
					});

					// Any exception while building or adding the view is swallowed, and no overlay
					// appears.
					windowManager.addView(view, params);
				}
				catch (Exception e)
				{
				}
			}
		}.obtainMessage();
		message.sendToTarget();
	}

	/**
	 * Keeps ended occurrences of repeating rules that have no start date by copying each one into
	 * a new schedule with a single OnceRule. The original schedule is then invalidated at date.
	 * Any exception ends the pass silently.
	 */
	public static void RescueExpiredSchedules(final Context context, final CalendarDate date)
	{
		try
		{
			CalendarStore store = CalendarStore.getInstance(context);
			List<Schedule> notes = store.getDates();
			// New schedules are collected here and saved only after the loop over the store's list
			// finishes.
			Queue<Schedule> queue = new LinkedList<>();

			// Abgelaufene Vorkommen wiederholender Serien als Einzelserien sichern
			for (Schedule schedule : notes)
			{
				if (schedule == null)
				{
					continue;
				}

				boolean change = false;

				for (Rule rule : schedule.rules)
				{
					if (rule.getClass() != OnceRule.class && rule.getStartDate() == null)
					{
						// wiederholende Serien
						List<CalendarDate> dates = rule.getOccurrences(1, context, date, schedule.skipHolidays);
						// Only the first occurrence from date is requested, so at most one copy is
						// made per rule.
						for (CalendarDate calendarDate : dates)
						{
							CalendarDate calendarEnd = new CalendarDate(calendarDate);
							// The end is the start plus the duration, for example 10:00 plus 90
							// minutes gives 11:30. A duration of zero or less ends at 23:59:59 of
							// that day.
							if (rule.durationMinutes > 0)
							{
								calendarEnd.addMinutes(rule.durationMinutes);
							}
							else
							{
								calendarEnd.setTimeOfDay(23, 59, 59);
							}

							// Ist das Enddatum der ersten Vorkommen vor dem aktuellen Datum
							if (calendarEnd.compareDate(date) <= 0)
							{
								// eine neue Einzelserie mit dem Index erzeugen
								Schedule newSchedule = schedule.copyForRule(context, schedule.rules.indexOf(rule));
								// The copy keeps the occurrence's day together with the rule's
								// hour, minute and duration.
								OnceRule onceRule = new OnceRule(calendarDate.getYear(), calendarDate.getMonth(), calendarDate.getDayOfMonth(), rule.hour, rule.minute);
								onceRule.durationMinutes = rule.durationMinutes;
								newSchedule.rules.clear();
								newSchedule.rules.add(onceRule);
								queue.add(newSchedule);

								// ändere die Serie
								change = true;
							}
							else
							{
								// Stops at the first occurrence that has not ended yet.
								break;
							}
						}
					}
				}

				// If no rule produced a copy, the schedule's cached next occurrence is checked
				// under the same end rule.
				if (!change && schedule.getCachedOccurrence() != null)
				{
					// das nächste Vorkommen
					CalendarDate calendarLastDate = new CalendarDate(schedule.getCachedOccurrence().time);
					Rule rule = schedule.rules.get(schedule.getCachedOccurrence().index);
					if (rule.getClass() != OnceRule.class && rule.getStartDate() == null)
					{
						// wiederholende Serien

						if (rule.durationMinutes > 0)
						{
							calendarLastDate.addMinutes(rule.durationMinutes);
						}
						else
						{
							calendarLastDate.setTimeOfDay(23, 59, 59);
						}

						// Ist das Enddatum der ersten Vorkommen vor dem aktuellen Datum
						if (calendarLastDate.compareDate(date) <= 0)
						{
							// eine neue Einzelserie mit dem Index erzeugen
							Schedule newSchedule = schedule.copyForRule(context, schedule.getCachedOccurrence().index);
							OnceRule onceRule = new OnceRule(schedule.getCachedOccurrence().time.getYear(), schedule.getCachedOccurrence().time.getMonth(), schedule.getCachedOccurrence().time.getDayOfMonth(), rule.hour, rule.minute);
							onceRule.durationMinutes = rule.durationMinutes;
							newSchedule.rules.clear();
							newSchedule.rules.add(onceRule);
							queue.add(newSchedule);

							// ändere die Serie
							change = true;
						}
					}
				}

				if (change)
				{
					// Called once per changed schedule, even when several rules produced copies.
					schedule.invalidateIf(true, date);
				}
			}

			while (!queue.isEmpty())
			{
				// Each queued schedule is added to the store and saved one at a time.
				store.addAndSaveDate(context, queue.poll());
			}
		}
		catch (Exception exc)
		{
		}
	}

	/**
	 * id must equal the checkCode.hashCode used when the notification was posted.
	 */
	public static void cancelNotification(Context context, int id)
	{
		NotificationManager mNotifyMgr = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotifyMgr.cancel(id);
	}
}
