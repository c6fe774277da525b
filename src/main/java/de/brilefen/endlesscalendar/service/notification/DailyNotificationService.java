/*
 * Sends the once-a-day reminders and cleans up old schedule rules, running as a JobIntentService
 * work item. initService sets a daily 6:00 alarm, DailyBroadcastReceiver enqueues the work, and
 * onHandleWork runs process and then records the run in AppSettings. process reads today's and
 * tomorrow's date and loads custom dates, birthdays and the current year's holidays. For each
 * category enabled in the settings, it posts a notification when an entry falls today or its
 * daysBefore reminder falls today; holidays are announced today and the day before. It then calls
 * RescueExpiredSchedules and, when deleting old items is enabled, fills two parallel queues with
 * expired rules, removes those rules and reschedules the schedule notifications.
 */
package de.brilefen.endlesscalendar.service.notification;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;
import android.support.v4.app.NotificationCompat;

import de.brilefen.endlesscalendar.R;
import de.brilefen.endlesscalendar.settings.AppSettings;
import de.brilefen.endlesscalendar.settings.CalendarStore;
import de.brilefen.endlesscalendar.util.date.CalendarDate;
import de.brilefen.endlesscalendar.event.range.RangeEvent;
import de.brilefen.endlesscalendar.event.base.Event;
import de.brilefen.endlesscalendar.day.CalendarEntry;
import de.brilefen.endlesscalendar.day.DayType;
import de.brilefen.endlesscalendar.day.Holidays;
import de.brilefen.endlesscalendar.schedule.model.Schedule;
import de.brilefen.endlesscalendar.gui.activity.misc.NotificationActivity;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class DailyNotificationService extends JobIntentService {

	/**
	 * Passed to JobIntentService with every enqueue; JobIntentService requires one job id to
	 * always map to the same service class.
	 */
	public static final int JOB_ID = 1;

	/**
	 * Posts one notification that opens NotificationActivity on tap and closes itself when tapped.
	 * Posting with an id that is already showing replaces that notification, so the id scheme in
	 * process decides which notices can coexist.
	 */
	private void showNotification(String title, String description, int icon, int id, DayType dt, int highlightDay, String channelId) {
		synchronized (this) {
			Intent defaultIntent = new Intent(this, NotificationActivity.class);

			NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);
			builder.setSmallIcon(icon).setContentTitle(title).setContentText(description);
			// Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
			// PendingIntent, so all taps open the same activity.
			builder.setContentIntent(PendingIntent.getActivity(this, 0, defaultIntent, PendingIntent.FLAG_UPDATE_CURRENT));
			builder.setAutoCancel(true);
			// Opaque green for birthdays, opaque yellow otherwise, blinking 500 ms on and 1000 ms
			// off; on Android O and later the channel's light settings apply instead.
			builder.setLights(dt == DayType.birthday ? 0xff00ff00 : 0xffffff00, 500, 1000);
			builder.setStyle(new NotificationCompat.InboxStyle());

			NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			notificationManager.notify(id, builder.build());
		}
	}

	/**
	 * Checks every category against today's date and posts matching notices, then runs the
	 * schedule cleanup; each section is skipped when its setting is off.
	 */
	private void process() {
		Calendar calendar = Calendar.getInstance();

		final int currentYear = calendar.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, so adding 1 gives the 1–12 months the stored entries use;
		// March reads 2 and becomes 3.
		final int currentMonth = calendar.get(Calendar.MONTH) + 1;
		final int currentDay = calendar.get(Calendar.DAY_OF_MONTH);

		// add rolls over month and year, so on 31 December nextMonth becomes 1 and nextDay 1.
		calendar.add(Calendar.DAY_OF_MONTH, 1);
		final int nextMonth = calendar.get(Calendar.MONTH) + 1;
		final int nextDay = calendar.get(Calendar.DAY_OF_MONTH);

		CalendarStore calendarStore = CalendarStore.getInstance(this);
		// The store's lists: getCustomDates() holds the custom dates and ranges (customdate.dat),
		// getBirthdays() the people's birthdays (birthday.dat).
		List<RangeEvent> rangeEntries = calendarStore.getCustomDates();
		List<Event> events = calendarStore.getBirthdays();

		// Holidays of the current year only, and their list positions become the first block of
		// notification ids.
		List<CalendarEntry> holidays = Holidays.getHolidays(currentYear, this, false);

		// notification ids: holidays first, then birthdays, then custom dates
		if (AppSettings.isNotifyCustomDate(this)) {
			for (RangeEvent entry : rangeEntries) {
				if (entry.visible) {

					// Reminder day: the entry's month and day in the current year, moved back
					// daysBefore days across month ends; 2 March with daysBefore 3 gives 27
					// February in a non-leap year.
					Calendar cal = Calendar.getInstance();
					cal.set(Calendar.MONTH, entry.birthMonth - 1);
					cal.set(Calendar.DAY_OF_MONTH, entry.birthDay);
										cal.add(Calendar.DAY_OF_MONTH, -entry.daysBefore);

					// The advance reminder is checked first; with daysBefore 0 only the on-day
					// branch can fire. Ranges are announced only in their own birthYear, while
					// plain custom dates repeat every year.
					if (entry.daysBefore > 0 && currentMonth == cal.get(Calendar.MONTH) + 1 && currentDay == cal.get(Calendar.DAY_OF_MONTH)
							&& (!entry.isRange || entry.birthYear == currentYear)) {
						String name = entry.title;
						// replace substitutes every "%" in the resource text, here with the number
						// of days left.
						String days = getResources().getString(R.string.future_days).replace("%", "" + entry.daysBefore);
						int resId = entry.isRange ? R.drawable.notify_vacation : R.drawable.notify_customdate;
						// Id past all holiday and birthday ids: with 10 holidays and 4 birthdays,
						// the custom date at index 2 gets 10 + 4 + 2 = 16.
						showNotification(name, days, resId, holidays.size() + events.size() + rangeEntries.indexOf(entry), DayType.customdate, entry.birthDay,
								NotificationChannels.CUSTOMDAYS_CHANNEL_ID);
					} else if (entry.birthMonth == currentMonth && entry.birthDay == currentDay && (!entry.isRange || entry.birthYear == currentYear)) {
						// On the day itself the title and the text both come from resources, each
						// with the entry's title put in place of "%".
						String name = getResources().getString(R.string.notify_customdate_today).replace("%", entry.title);
						String days = getResources().getString(entry.isRange ? R.string.vacation : R.string.customdays).replace("%", entry.title);
						int resId = entry.isRange ? R.drawable.notify_vacation : R.drawable.notify_customdate;
						showNotification(name, days, resId, holidays.size() + events.size() + rangeEntries.indexOf(entry), DayType.customdate, entry.birthDay,
								NotificationChannels.CUSTOMDAYS_CHANNEL_ID);
					}
				}
			}
		}

		if (AppSettings.isNotifyBirthday(this)) {
			for (Event event : events) {
				if (event.visible) {
					boolean hasDeathDate = false;
					boolean diedBeforeBirthday = false;
					// A death date counts only when set (deathYear above 0) and not in a future
					// year. diedBeforeBirthday compares both dates within the death year, so only
					// month and day decide.
					if (event.deathYear > 0 && event.deathYear <= currentYear) {
						diedBeforeBirthday = new CalendarDate(event.deathYear, event.deathMonth, event.deathDay)
								.compareDate(new CalendarDate(event.deathYear, event.birthMonth, event.birthDay)) < 0;
						hasDeathDate = true;
					}
					// Death anniversaries follow the same daysBefore rule and branch order as
					// birthdays, with the death icon and a title from formatTitle.
					if (hasDeathDate) {
						Calendar cal = Calendar.getInstance();
						int showYear = cal.get(Calendar.YEAR);

						int month = event.deathMonth;
						int day = event.deathDay;

						cal.set(Calendar.MONTH, month - 1);
						cal.set(Calendar.DAY_OF_MONTH, day);
						cal.add(Calendar.DAY_OF_MONTH, -event.daysBefore);

						if (event.daysBefore > 0 && currentMonth == cal.get(Calendar.MONTH) + 1 && currentDay == cal.get(Calendar.DAY_OF_MONTH)) {
							String name = event.formatTitle(showYear, true);
							String description = getResources().getString(R.string.future_days).replace("%", "" + event.daysBefore);
							// Death and birthday notices of one person share id holidays.size() +
							// index, so when both fire on the same run the birthday notice posted
							// later replaces this one.
							showNotification(name, description, R.drawable.notify_died, holidays.size() + events.indexOf(event), DayType.birthday, day,
									NotificationChannels.BIRTHDAYS_CHANNEL_ID);
						} else if (month == currentMonth && day == currentDay) {
							String name = event.formatTitle(showYear, true);
							String description = getResources().getString(R.string.today);
							showNotification(name, description, R.drawable.notify_died, holidays.size() + events.indexOf(event), DayType.birthday, day,
									NotificationChannels.BIRTHDAYS_CHANNEL_ID);
						}
					}
					// The birthday is still announced when there is no death date, when
					// alsoShowBirthday is set, or in the death year when the birthday did not come
					// after the death: born 5 May and died 10 June this year still gives a
					// birthday notice.
					if (!hasDeathDate || event.alsoShowBirthday || (hasDeathDate && event.deathYear == currentYear && !diedBeforeBirthday)) {
						Calendar cal = Calendar.getInstance();
						int showYear = cal.get(Calendar.YEAR);

						int month = event.birthMonth;
						int day = event.birthDay;

						cal.set(Calendar.MONTH, month - 1);
						cal.set(Calendar.DAY_OF_MONTH, day);
						cal.add(Calendar.DAY_OF_MONTH, -event.daysBefore);

						if (event.daysBefore > 0 && currentMonth == cal.get(Calendar.MONTH) + 1 && currentDay == cal.get(Calendar.DAY_OF_MONTH)) {
							String name = getResources().getString(R.string.notify_birthday_title).replace("%", event.title);
							String days = getResources().getString(R.string.future_days).replace("%", "" + event.daysBefore);
							showNotification(name, days, R.drawable.notify_birthday, holidays.size() + events.indexOf(event), DayType.birthday, day,
									NotificationChannels.BIRTHDAYS_CHANNEL_ID);
						} else if (month == currentMonth && day == currentDay) {
							String name = getResources().getString(R.string.notify_birthday_title).replace("%", event.title);
							String description = getResources().getString(R.string.notify_birthday_today).replace("%", event.title);
							showNotification(name, description, R.drawable.notify_birthday, holidays.size() + events.indexOf(event), DayType.birthday, day,
									NotificationChannels.BIRTHDAYS_CHANNEL_ID);
						}
					}
				}
			}
		}

		if (AppSettings.isNotifyHoliday(this)) {
			for (CalendarEntry entry : holidays) {
				// Only holidays marked important are announced. Tomorrow is tested before today,
				// and the id is the holiday's index, 0 to holidays.size() - 1.
				if (entry.important) {
					String title = null;
					String description = null;
					if (entry.month == nextMonth && entry.day == nextDay) {
						description = getResources().getString(R.string.notify_holiday_tomorrow).replace("%", entry.title);
						title = entry.title;
					} else if (entry.month == currentMonth && entry.day == currentDay) {
						description = getResources().getString(R.string.notify_holiday_today).replace("%", entry.title);
						title = entry.title;
					}
					if (description != null) {
						// DayType.customdate selects the yellow light in showNotification.
						showNotification(title, description, R.drawable.menu_holiday_dark, holidays.indexOf(entry),
								DayType.customdate, entry.day, NotificationChannels.HOLIDAYS_CHANNEL_ID);
					}
				}
			}
		}

		CalendarDate today = new CalendarDate();
		// Runs on every daily pass, before the optional cleanup below.
		ScheduleNotificationService.RescueExpiredSchedules(this, today);

		// A negative value turns the cleanup off; 0 or more is the number of past days to keep.
		if (AppSettings.getDeleteOld(this) >= 0) {
			Queue<Schedule> removeSchedules = new LinkedList<Schedule>();
			Queue<Integer> removeScheduleRuleIndex = new LinkedList<Integer>();
			// The two queues are filled in step: the n-th schedule pairs with the n-th rule index.
			LoadScheduleCleanerList(this, AppSettings.getDeleteOld(this), removeSchedules, removeScheduleRuleIndex);
			CleanScheduleList(this, removeSchedules, removeScheduleRuleIndex);
		}

	}

	/**
	 * Schedules an inexact daily repeating alarm at 6:00 that triggers the daily notifications.
	 *
	 * @param c Context
	 */
	public static void initService(Context c) {
		Intent alarmIntent = new Intent(c, DailyBroadcastReceiver.class);
		// Request code 0 and flags 0 give the same PendingIntent on every call, which is what lets
		// cancel below find the earlier alarm.
		PendingIntent pending = PendingIntent.getBroadcast(c.getApplicationContext(), 0, alarmIntent, 0);
		AlarmManager alarmManager = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);

		Calendar alarm = Calendar.getInstance();
		alarm.set(Calendar.HOUR_OF_DAY, 6); // daily at 6:00:00
		alarm.set(Calendar.MINUTE, 0);
		alarm.set(Calendar.SECOND, 0);

		// Cancelling first means repeated calls leave one alarm. If 6:00 has already passed today,
		// the start time lies in the past and the first alarm fires soon. RTC does not wake the
		// device; a due alarm is delivered when the device next wakes.
		alarmManager.cancel(pending);
		alarmManager.setInexactRepeating(AlarmManager.RTC, alarm.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pending);
	}

	/**
	 * Fill the schedule cleaner queue with schedules that should be removed. Schedule and
	 * related rule are separated, as only the rule should be removed.
	 *
	 * @param daysPast Days in past. A day between 0 to x will not be removed, everything older will.
	 */
	public static void LoadScheduleCleanerList(Context context,
											   int daysPast,
											   Queue<Schedule> removeSchedules,
											   Queue<Integer> removeScheduleRuleIndex) {
		// A negative value returns without adding to either queue.
		if (daysPast < 0)
			return;

		// Cutoff is midnight at the start of the day daysPast days ago: daysPast 7 on the 15th
		// gives the 8th at 00:00:00.
		CalendarDate today = new CalendarDate();
		today.addDays(-daysPast);
		today.setTimeOfDay(0, 0, 0);

		List<Schedule> schedules = CalendarStore.getInstance(context).getDates();

		for (Schedule s : schedules) {
			// Walking backwards queues each schedule's indexes in descending order, so removing a
			// higher index first leaves the lower queued indexes pointing at the same rules.
			for (int checkRule = s.rules.size() - 1; checkRule >= 0; checkRule--) { // from end to beginning, as schedule and rule will be removed
				// Next occurrence counted from now; null means no occurrence is left. The copy
				// lets the adjustments below leave the object nextDate returned untouched.
				CalendarDate CheckDate = s.rules.get(checkRule).nextDate(context, new CalendarDate(), s.skipHolidays);

				if (CheckDate != null) {
					CheckDate = new CalendarDate(CheckDate);
					// Turns the occurrence into its end time: the end of that day when there is no
					// duration, otherwise the start plus the duration, counted from midnight for
					// all-day rules.
					if (s.rules.get(checkRule).durationMinutes <= 0)
						CheckDate.setTimeOfDay(23, 59, 59);
					else {
						if (s.rules.get(checkRule).isAllDay())
							CheckDate.setTimeOfDay(0, 0, 0);
						CheckDate.addMinutes(s.rules.get(checkRule).durationMinutes);
					}
				}

				// && binds tighter than ||: a rule is queued when its occurrence ends on or before
				// the cutoff, or when it has an end date strictly before the cutoff.
				if ((CheckDate != null && CheckDate.compareDate(today) <= 0) || (s.rules.get(checkRule).getEndDate() != null)
						&& (s.rules.get(checkRule).getEndDate().compareDate(today) < 0)) {
					removeSchedules.add(s); // collect schedules to be removed
					removeScheduleRuleIndex.add(checkRule);
				}
			}
		}
	}

	/**
	 * Removes the collected rules from their schedules and reschedules the schedule notifications.
	 */
	public static void CleanScheduleList(Context context, Queue<Schedule> removeSchedules, Queue<Integer> removeScheduleRuleIndex) {
		// Both queues must be the same length; if the index queue runs out first, poll returns
		// null and unboxing it throws.
		while (!removeSchedules.isEmpty()) {
			Schedule schedule = removeSchedules.poll();
			int checkRule = removeScheduleRuleIndex.poll();
			CalendarStore.getInstance(context).removeDateItem(context, schedule, checkRule);
		}

		// Schedule notifications are set up again even when no rule was removed.
		ScheduleNotificationService.initService(context, new CalendarDate());
	}

	/**
	 * Called by DailyBroadcastReceiver; the work later arrives in onHandleWork.
	 */
	public static void enqueueWork(Context context, Intent intent) {
		enqueueWork(context, DailyNotificationService.class, JOB_ID, intent);
	}

	@Override
	protected void onHandleWork(@NonNull Intent intent) {
		// If process throws, markDailyNotified is not reached and the run is not recorded.
		process();
		AppSettings.markDailyNotified(this);
	}

}
