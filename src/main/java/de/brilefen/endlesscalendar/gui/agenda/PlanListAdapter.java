/*
 * Fills list rows for Schedule objects, optionally filtered by icon category. getView shows each
 * schedule's icon and colour, its name with a rule count, the next occurrence's date and time, and
 * a relative line that can turn into a minute countdown or a red 'now' label. The occurrence found
 * here goes to the row's popup listener, so sharing uses the same one. Tap and long-press
 * listeners carry the schedule, and the adapter is the DeleteCallback whose onDeleted reaches the
 * action listener.
 */
package de.brilefen.endlesscalendar.gui.agenda;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.brilefen.endlesscalendar.R;
import de.brilefen.endlesscalendar.util.LocaleUtils;
import de.brilefen.endlesscalendar.util.date.CalendarDate;
import de.brilefen.endlesscalendar.model.calendar.CalendarDay;
import de.brilefen.endlesscalendar.schedule.model.IconMapper;
import de.brilefen.endlesscalendar.schedule.model.Occurrence;
import de.brilefen.endlesscalendar.schedule.model.Schedule;
import de.brilefen.endlesscalendar.recurrence.DailyRule;
import de.brilefen.endlesscalendar.recurrence.MonthlyRule;
import de.brilefen.endlesscalendar.recurrence.OnceRule;
import de.brilefen.endlesscalendar.recurrence.WeeklyRule;
import de.brilefen.endlesscalendar.recurrence.YearlyScheduling;
import de.brilefen.endlesscalendar.gui.ColorPalettes;
import de.brilefen.endlesscalendar.gui.dialog.DeleteCallback;
import de.brilefen.endlesscalendar.gui.fragment.CallbackFragment;
import de.brilefen.endlesscalendar.settings.AppSettings;
import de.brilefen.endlesscalendar.settings.CalendarStore;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class PlanListAdapter extends BaseAdapter implements DeleteCallback {
    List items;
    LayoutInflater inflater;
    PlanActionListener listener;
    /**
     * Negative means no filtering; it is set once in the constructor.
     */
    int filterType = -1;
    Activity activity;
    CallbackFragment fragment;

    /**
     * A negative filterType keeps the caller's list object itself. Any other value builds a new
     * list holding only schedules whose iconIndex equals filterType.
     */
    public PlanListAdapter(List items, int filterType, Activity activity, CallbackFragment fragment, PlanActionListener listener) {
        this.activity = activity;
        this.fragment = fragment;
        this.listener = listener;
        this.filterType = filterType;
        inflater = LayoutInflater.from(this.activity);
        if (this.filterType < 0) {
            this.items = items;
        } else {
            this.items = new ArrayList();

            // Each element is treated as a Schedule; any other type fails the cast here.
            for (Schedule item : (List<Schedule>) items) {
                if (item.iconIndex == filterType) {
                    this.items.add(item);
                }
            }
        }
    }

    @Override
    public void onDeleted() {
        if (listener != null) {
            listener.onChanged();
        }
    }

    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A row is inflated only when none is recycled. All texts, colours and listeners are set again
     * on each call, which replaces those from the row's earlier item.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if (rowView == null) {
            rowView = inflater.inflate(R.layout.menu, parent, false);
        }

        Schedule plan = (Schedule) items.get(position);

        // The view with id relative holds the relative-day line, named title here; the view with
        // id title, named event, holds the schedule name.
        TextView title = (TextView) rowView.findViewById(R.id.relative);
        ImageView icon = (ImageView) rowView.findViewById(R.id.icon);
        icon.setImageResource(IconMapper.iconForCategory(plan.iconIndex));
        icon.setBackgroundColor(ColorPalettes.getLightColor(plan.colorIndex));

        TextView event = (TextView) rowView.findViewById(R.id.title);
        // With more than one rule the count is appended; for example, three rules give 'Name [3]'.
        event.setText(plan.title + (plan.rules.size() > 1 ? (" [" + plan.rules.size() + "]") : ""));

        TextView date = (TextView) rowView.findViewById(R.id.date);
        date.setTextColor(AppSettings.isBlackTheme(activity) ? Color.LTGRAY : Color.GRAY);

        event.setTextColor(AppSettings.isBlackTheme(activity) ? Color.LTGRAY : Color.GRAY);
        title.setTextColor(AppSettings.isBlackTheme(activity) ? Color.LTGRAY : Color.GRAY);
        Occurrence next = plan.findOccurrence(new CalendarDate());
        CalendarDay todaysPlanDay = null;

        // A found occurrence with a time gives a day for the date line. The name is highlighted
        // when its month and day equal today's; the year is not checked here.
        if (next != null && next.time != null) {
            Calendar c = Calendar.getInstance();
            int currentMonth = c.get(Calendar.MONTH) + 1;
            int currentDay = c.get(Calendar.DAY_OF_MONTH);
            todaysPlanDay = new CalendarDay(next.time.getDayOfMonth(), next.time.getMonth(), next.time.getYear(), plan.title, plan, next.index);

            // The date line reads weekday, short date, then the time, unless the occurrence's rule
            // is all-day, in which case a trailing space remains.
            date.setText(todaysPlanDay.getWeekdayShortName(next.time.getYear(), activity) + ", " + todaysPlanDay.formatShortDate(next.time.getYear(), activity) + " " + (plan.rules.get(next.index).isAllDay() ? "" : LocaleUtils.formatTime(next.time, activity)));

            if (currentMonth == todaysPlanDay.month&&currentDay == todaysPlanDay.day) {
                event.setTextColor(AppSettings.isBlackTheme(activity) ? Color.YELLOW : Color.BLUE);
            }
        } else if (plan.rules.get(plan.findDefaultRuleIndex()) instanceof OnceRule) {
            int index = plan.findDefaultRuleIndex();
            OnceRule once = (OnceRule) plan.rules.get(index);
            next = new Occurrence(once.getDate(), index);
            next.time.setTimeOfDay(once.hour, once.minute, 0);

            todaysPlanDay = new CalendarDay(next.time.getDayOfMonth(), next.time.getMonth(), next.time.getYear(), plan.title, plan, index);

            date.setText(todaysPlanDay.getWeekdayShortName(next.time.getYear(), activity) + ", " + todaysPlanDay.formatShortDate(next.time.getYear(), activity) + " " + (plan.rules.get(next.index).isAllDay() ? "" : LocaleUtils.formatTime(next.time, activity)));
        } else {
            date.setText("---");
        }

        if (next != null) {
            CalendarDay planDay = new CalendarDay(next.time.getDayOfMonth(), next.time.getMonth(), next.time.getYear(), plan.title, plan, next.index);
            // A year above -1 is used as is; otherwise CalendarStore's year is used.
            long daysUntil = planDay.daysUntil(planDay.year > -1 ? planDay.year : CalendarStore.getInstance(activity).year, false);

            Calendar c = Calendar.getInstance();
            int currentYear = c.get(Calendar.YEAR);
            int currentMonth = c.get(Calendar.MONTH) + 1;
            int currentDay = c.get(Calendar.DAY_OF_MONTH);

            // Within 10000 days either way, the relative text and colour are set. Beyond that, the
            // text is built from the occurrence's own year and the colour stays as set earlier.
            if ((int) Math.abs(daysUntil) < 10000) {
                title.setText(planDay.describeRelativeDay(planDay.year > -1 ? planDay.year : CalendarStore.getInstance(activity).year, activity));

                // The highlight needs the full date to be today and a non-negative day count; a
                // negative count gives gray and anything else gives green.
                title.setTextColor(currentMonth == planDay.month&&currentYear == planDay.year&&currentDay == planDay.day&&daysUntil >= 0 ? (AppSettings.isBlackTheme(activity) ? Color.YELLOW : Color.BLUE) : planDay.daysUntil(planDay.year > -1 ? planDay.year : CalendarStore.getInstance(activity).year, false) < 0 ? Color.GRAY : Color.rgb(0, 128, 0));

                if (currentMonth == planDay.month&&currentYear == planDay.year&&currentDay == planDay.day&&daysUntil >= 0&&planDay.schedule != null) {
                    // Only for a rule with a positive duration, on the occurrence's day, can the
                    // line become a countdown to the rule's start time today.
                    if (planDay.schedule.rules.get(planDay.ruleIndex).durationMinutes > 0) {
                        CalendarDate now = new CalendarDate();
                        CalendarDate cdate = new CalendarDate();
                        cdate.setTimeOfDay(planDay.schedule.rules.get(planDay.ruleIndex).hour, planDay.schedule.rules.get(planDay.ruleIndex).minute, 0);

                        // minutes until the start, rounded down to steps of five
                        long timeDiffMinutes = (long) Math.floor((cdate.toDate().getTime() - now.toDate().getTime()) / 60000.0f / 5.0f) * 5;
                        // For example, 23 minutes ahead gives floor(4.6)*5 = 20, shown as a
                        // countdown; 3 minutes ahead gives 0, shown as immediate; 2 minutes past
                        // gives floor(-0.4)*5 = -5, and the relative text stays. Shown countdowns
                        // therefore run from 5 to 60.
                        if (timeDiffMinutes > 0&&timeDiffMinutes <= 60) {
                            title.setText(activity.getResources().getString(R.string.countdown_m).replace("%n", (timeDiffMinutes + "")));
                        } else if (timeDiffMinutes == 0) {
                            title.setText(activity.getResources().getString(R.string.immediate));
                        }
                    }
                }
            } else {
                title.setText(planDay.describeRelativeDay(next.time.getYear(), activity));
            }
        } else if (plan.rules.size() > 1) {
            title.setText(activity.getString(R.string.scheduling) + " (" + plan.rules.size() + ")");
        } else if (plan.rules.get(0) instanceof OnceRule) {
            title.setText(R.string.scheduling_once);
        } else if (plan.rules.get(0) instanceof DailyRule) {
            title.setText(R.string.scheduling_daily);
        } else if (plan.rules.get(0) instanceof WeeklyRule) {
            title.setText(R.string.scheduling_weekly);
        } else if (plan.rules.get(0) instanceof MonthlyRule) {
            title.setText(R.string.scheduling_monthly);
        } else if (plan.rules.get(0) instanceof YearlyScheduling) {
            title.setText(R.string.scheduling_yearly);
        }

        rowView.findViewById(R.id.item).setOnClickListener(new PlanClickListener(this, plan));
        rowView.findViewById(R.id.item).setOnLongClickListener(new PlanLongClickListener(this, plan));

        // This check comes last, so a schedule that is stale but does not need a refresh shows a
        // red 'now' label over everything set above.
        if (plan.isStale(new CalendarDate())&&!plan.needsRefresh(new CalendarDate())) {
            title.setTextColor(Color.RED);
            title.setText(activity.getResources().getString(R.string.now));
        }

        // The popup gets the date view as its summary and the name view as its title, plus the
        // occurrence chosen above, which can be null.
        rowView.findViewById(R.id.popup_menu).setOnClickListener(new PlanPopupClickListener(this, plan, date, event, next));

        return rowView;
    }
}
