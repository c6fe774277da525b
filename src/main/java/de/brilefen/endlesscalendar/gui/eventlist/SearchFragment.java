/*
 * Searches the stored custom dates, birthdays and schedules, plus the current year's holidays, for
 * a typed query and shows the hits as clickable rows. setQuery trims the query and calls
 * refreshResults. refreshResults normalizes the query into space-separated terms, tests each entry
 * with matchesField or matchesEitherField, keeps the hits ordered through insertSorted and renders
 * each one with addResultView. applyStyle, replaceText and removeMatchingEntries use the same
 * matching to change the stored lists, save them and rebuild the rows. onCreateView must have run
 * first, because refreshing and clearing write into helpView and resultsContainer.
 */
package de.brilefen.endlesscalendar.gui.eventlist;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.brilefen.endlesscalendar.R;
import de.brilefen.endlesscalendar.settings.AppSettings;
import de.brilefen.endlesscalendar.settings.CalendarStore;
import de.brilefen.endlesscalendar.gui.ColorPalettes;
import de.brilefen.endlesscalendar.gui.fragment.CallbackFragment;
import de.brilefen.endlesscalendar.util.LocaleUtils;
import de.brilefen.endlesscalendar.util.date.CalendarDate;
import de.brilefen.endlesscalendar.model.calendar.CalendarDay;
import de.brilefen.endlesscalendar.event.base.Event;
import de.brilefen.endlesscalendar.event.range.RangeEvent;
import de.brilefen.endlesscalendar.day.CalendarEntry;
import de.brilefen.endlesscalendar.day.Holidays;
import de.brilefen.endlesscalendar.schedule.model.IconMapper;
import de.brilefen.endlesscalendar.schedule.model.Occurrence;
import de.brilefen.endlesscalendar.schedule.model.Schedule;
import de.brilefen.endlesscalendar.recurrence.OnceRule;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.PatternSyntaxException;

public class SearchFragment extends CallbackFragment {
    /**
     * Shows the search help. A refresh hides it when it finds results and shows it when it finds
     * none; clearResults shows it again.
     */
    WebView helpView;
    LinearLayout resultsContainer;
    String query;
    /**
     * Title of the first row from the last refresh, or empty when that refresh found nothing; null
     * until a refresh with a non-empty query has run.
     */
    String firstResultTitle;
    /**
     * Number of rows built by the last refresh with a non-empty query; a refresh with an empty
     * query leaves the previous count.
     */
    int resultCount = 0;

    // Translates a schedule color index into the matching custom date color index.
    private int mapColorIndex(int i) {
        // Indexes 0 to 14 are looked up in a fixed table: for example, 0 gives 12 and 13 gives 0.
        // Any other value, such as 15 or -1, is returned unchanged.
        switch (i) {
        case 0: return 12;
        case 1: return 3;
        case 2: return 1;
        case 3: return 13;
        case 4: return 4;
        case 5: return 11;
        case 6: return 5;
        case 7: return 8;
        case 8: return 10;
        case 9: return 9;
        case 10: return 7;
        case 11: return 6;
        case 12: return 15;
        case 13: return 0;
        case 14:
            return 2;
        }
        return i;
    }

    // Inserts the day ordered by year, month, day and title.
    private void insertSorted(List<CalendarDay> list, CalendarDay calendarDay) {
        // i counts the entries that sort strictly before the new day, so inserting at i keeps an
        // already sorted list sorted. For example, with years 2020 and 2022 in the list, a day in
        // 2021 gets i = 1. A day equal in date and title to an existing entry goes in front of it.
        int i = 0;
        for (CalendarDay calendarDay2 : list) {
            // Years are compared first, then months, then days. Only on the same date does the
            // title decide, by String.compareTo, so uppercase letters sort before lowercase ones.
            if (calendarDay2.year < calendarDay.year || (calendarDay2.year == calendarDay.year && calendarDay2.month < calendarDay.month) || ((calendarDay2.year == calendarDay.year && calendarDay2.month == calendarDay.month && calendarDay2.day < calendarDay.day) || (calendarDay2.year == calendarDay.year && calendarDay2.month == calendarDay.month && calendarDay2.day == calendarDay.day && calendarDay2.title.compareTo(calendarDay.title) < 0))) {
                i++;
            }
        }
        list.add(i, calendarDay);
    }

    /**
     * Builds one result row and appends it to resultsContainer. i is the reference year for the
     * relative-day text; an entry with a positive year of its own uses that year instead. Returns
     * false, adding nothing, when the entry is neither a birthday nor a custom date and has no
     * schedule and no reminder; every other row returns true.
     */
    private boolean addResultView(CalendarDay calendarDay, int i) {
        View inflate = ((LayoutInflater) this.activity.getSystemService("layout_inflater")).inflate(R.layout.item, (ViewGroup) null);
        ImageView imageView = (ImageView) inflate.findViewById(R.id.icon);
        ((TextView) inflate.findViewById(R.id.title)).setText(calendarDay.getLabel(calendarDay.year, false));
        ((TextView) inflate.findViewById(R.id.date)).setText(calendarDay.getWeekdayShortName(calendarDay.year, this.activity) + ", " + (calendarDay.year > 0 ? calendarDay.formatDate(calendarDay.year) : calendarDay.formatShortDate(calendarDay.year, this.activity)));
        TextView textView = (TextView) inflate.findViewById(R.id.relative);
        CalendarDate calendarDate = new CalendarDate();
        // An entry without a positive year keeps the reference year passed in.
        if (calendarDay.year > 0) {
            i = calendarDay.year;
        }
        // The colour is set only when the entry lies within 10000 days of the reference, in either
        // direction.
        if (Math.abs(calendarDay.daysUntil(i, false)) < 10000) {
            textView.setText(calendarDay.describeRelativeDay(i, this.activity));
            // An entry whose month and day equal today's, whatever its year, is yellow on the
            // black theme and blue otherwise. Otherwise a negative daysUntil gives gray, and zero
            // or more gives green.
            textView.setTextColor(calendarDate.getMonth() == calendarDay.month && calendarDate.getDayOfMonth() == calendarDay.day ? AppSettings.isBlackTheme(this.activity) ? Color.YELLOW : Color.BLUE : calendarDay.daysUntil(i, false) < 0 ? Color.GRAY : Color.rgb(0, 128, 0));
        }
        // The relative text is set here for every row, whatever the distance, while the colour
        // above stays unset beyond 10000 days.
        textView.setText(calendarDay.describeRelativeDay(i, this.activity));
        boolean z = true;
        // The exact class checks, rather than instanceof, pick the branch by runtime class alone.
        // Each row gets one icon, one click listener and one editIndex value: 3 for birthdays, 4
        // for range custom dates, 2 for single custom dates and 5 for schedules; holiday rows
        // leave it unchanged.
        if (calendarDay.holiday != null && calendarDay.holiday.getClass() == Event.class) {
            imageView.setBackgroundResource(R.drawable.icon_birthday);
            inflate.setOnClickListener(new BirthdayEditClickListener(this, calendarDay));
            // Every row overwrites the shared editIndex, so after a refresh it holds the value of
            // the last non-holiday row.
            CalendarStore.getInstance(this.activity).editIndex = 3;
        } else if (calendarDay.holiday != null && calendarDay.holiday.getClass() == RangeEvent.class) {
            // A range custom date gets the vacation image on a dark palette colour taken from its
            // own colorIndex; a single custom date uses a fixed background drawable.
            if (((RangeEvent) calendarDay.holiday).isRange) {
                imageView.setImageResource(R.drawable.icon_vacation);
                imageView.setBackgroundColor(ColorPalettes.getDarkColor(((RangeEvent) calendarDay.holiday).colorIndex));
                CalendarStore.getInstance(this.activity).editIndex = 4;
            } else {
                imageView.setBackgroundResource(R.drawable.icon_customdate);
                CalendarStore.getInstance(this.activity).editIndex = 2;
            }
            inflate.setOnClickListener(new CustomDateEditClickListener(this, calendarDay));
        } else if (calendarDay.schedule == null) {
            if (calendarDay.reminder == null) {
                // An entry with no event, no schedule and no reminder has nothing to open, so no
                // row is added.
                return false;
            }
            imageView.setBackgroundResource(R.drawable.icon_holiday);
            inflate.setOnClickListener(new HolidayClickListener(this));
        } else {
            // Schedule rows take their icon from iconIndex and a light palette colour from
            // colorIndex, the two values applyStyle writes.
            imageView.setImageResource(IconMapper.iconForCategory(calendarDay.schedule.iconIndex));
            imageView.setBackgroundColor(ColorPalettes.getLightColor(calendarDay.schedule.colorIndex));
            inflate.setOnClickListener(new SchedulingEditClickListener(this, calendarDay));
            CalendarStore.getInstance(this.activity).editIndex = 5;
        }
        this.resultsContainer.addView(inflate);
        return z;
    }

    /**
     * Uses the same term logic as matchesField, applied to two texts such as a schedule's title
     * and note. A plain term hits when it is found in either text, a "-" term excludes when found
     * in either, and a "+" term excludes only when found in neither.
     */
    private boolean matchesEitherField(String str, String str2, String[] strArr) {
        boolean z = false;
        boolean z2 = false;
        boolean z3 = false;
        for (String str3 : strArr) {
            if (str3.trim().length() != 0) {
                if (str3.startsWith("-") || str3.startsWith("+")) {
                    // For example, with the terms "+gym" and "-cancel", a schedule titled "Gym"
                    // with the note "cancelled" is excluded, because "cancel" occurs in the note.
                    if ((str3.startsWith("-") && (matchesPattern(str, str3.substring(1)) || matchesPattern(str2, str3.substring(1)))) || (str3.startsWith("+") && !matchesPattern(str.toLowerCase(), str3.substring(1)) && !matchesPattern(str2, str3.substring(1)))) {
                        z3 = true;
                    }
                } else if (matchesPattern(str, str3) || matchesPattern(str2, str3)) {
                    z2 = true;
                }
                // Only the first term, or a term equal to it, can make a prefixed term count as
                // the positive hit, so a query made only of "-" terms lists every entry that
                // avoids them.
                if (z2 || !strArr[0].equals(str3)) {
                    continue;
                } else if ((str3.startsWith("+") && (matchesPattern(str, str3.substring(1)) || matchesPattern(str2, str3.substring(1)))) || (str3.startsWith("-") && !matchesPattern(str, str3.substring(1)) && !matchesPattern(str2, str3.substring(1)))) {
                    z2 = true;
                }
            }
        }
        if (z2 && !z3) {
            z = true;
        }
        return z;
    }

    // Terms starting with "+" are required, terms starting with "-" exclude a match.
    private boolean matchesField(String str, String[] strArr) {
        // Checks one text against the split terms. The result is true only when some term gave a
        // positive hit and no term excluded the text; blank terms, left by repeated spaces, are
        // ignored. Example for ["+foo", "-bar"]: "foo baz" hits through the first term and passes
        // "-bar", so true; "foo bar" is excluded by "-bar", so false; "baz" lacks the required
        // "+foo", so false.
        boolean z = false;
        boolean z2 = false;
        boolean z3 = false;
        for (String str2 : strArr) {
            if (str2.trim().length() != 0) {
                if (str2.startsWith("-") || str2.startsWith("+")) {
                    // A "+" term sets the exclusion when its pattern is missing, and a "-" term
                    // when it is present; one excluding term decides the result whatever else
                    // matches.
                    if ((str2.startsWith("-") && matchesPattern(str, str2.substring(1))) || (str2.startsWith("+") && !matchesPattern(str, str2.substring(1)))) {
                        z3 = true;
                    }
                } else if (matchesPattern(str, str2)) {
                    z2 = true;
                }
                // A prefixed term counts as the positive hit only in first position, where a
                // present "+" term or an absent "-" term sets z2; later prefixed terms can only
                // exclude.
                if (z2 || !strArr[0].equals(str2)) {
                    continue;
                } else if ((str2.startsWith("+") && matchesPattern(str, str2.substring(1))) || (str2.startsWith("-") && !matchesPattern(str, str2.substring(1)))) {
                    z2 = true;
                }
            }
        }
        if (z2 && !z3) {
            z = true;
        }
        return z;
    }

    /**
     * Turns the typed query into space-separated terms. "&" becomes a "+" prefix on the next word,
     * and a spaced " - " or " + " is joined to the following word. Example: "foo & bar" becomes
     * "foo  + bar", then "foo  +bar", then "foo +bar", and finally "+foo +bar".
     */
    private String normalizeQuery(String query) {
        String normalized = query.replace("&", " +")
            .replace(" - ", " -")
            .replace(" + ", " +")
            .replace("  ", " ")
            .trim();

        // Once any "+" appears, the first word becomes required too, so "a b +c" turns into "+a b
        // +c" and a title must then contain a.
        if (normalized.contains("+") && !normalized.startsWith("+") && !normalized.startsWith("-")) {
            normalized = "+" + normalized;
        }

        return normalized;
    }

    // Wildcards: * any text, ? one character, $ a letter, ~ a word character, # a digit.
    private boolean matchesPattern(String text, String pattern) {
        // Without any wildcard, bracket or brace, the pattern is a case-insensitive substring
        // test, so "day" matches "Birthday".
        if (!pattern.contains("*") && !pattern.contains("?") && !pattern.contains("$") && !pattern.contains("#") && !pattern.contains("~") && !pattern.contains("[") && !pattern.contains("]") && !pattern.contains("{") && !pattern.contains("}")) {
            return text.toLowerCase().contains(pattern.toLowerCase());
        }
        try {
            // Otherwise the pattern becomes a regular expression that String.matches must fit to
            // the whole lower-cased text. Dots are dropped first, so a typed dot is no regex
            // wildcard, while the dots produced by the later "*" and "?" replacements survive.
            // Brackets and braces pass through as regex syntax. Example: "b*day" becomes "b.*day",
            // which matches "birthday" but not "birthday party".
            return text.toLowerCase().matches(pattern.toLowerCase().replace(".", "").replace("*", ".*").replace("?", ".").replace("$", "[^\\W\\d]").replace("~", "[\\w]").replace("#", "[\\d]"));
        } catch (PatternSyntaxException e) {
            // an incomplete pattern matches nothing
            return false;
        }
    }

    /**
     * Rebuilds the result rows from scratch. A null or empty query only removes the rows and
     * leaves helpView, resultCount and firstResultTitle as they were. Birthday titles, holidays
     * and row years use the CalendarDate created once here.
     */
    private void refreshResults() {
        this.resultsContainer.removeAllViews();
        if (this.query != null && this.query.length() != 0) {
            List<CalendarDay> arrayList = new ArrayList();
            CalendarDate calendarDate = new CalendarDate();
            // Custom dates, birthdays and holidays are matched on their title alone; schedules are
            // matched on their title or their note.
            String[] split = normalizeQuery(this.query).split(" ");
            for (RangeEvent rangeEvent : CalendarStore.getInstance(this.activity).getCustomDates()) {
                if (matchesField(rangeEvent.title, split)) {
                    // A range custom date keeps its own year in the row, so it sorts and shows by
                    // that year. A single custom date uses the yearless constructor, with its
                    // title formatted for its stored year.
                    insertSorted(arrayList, rangeEvent.isRange ? new CalendarDay(rangeEvent.birthDay, rangeEvent.birthMonth, rangeEvent.birthYear, rangeEvent.formatTitle(rangeEvent.birthYear, false), rangeEvent) : new CalendarDay(rangeEvent.birthDay, rangeEvent.birthMonth, rangeEvent.formatTitle(rangeEvent.birthYear, false), rangeEvent));
                }
            }
            for (Event event : CalendarStore.getInstance(this.activity).getBirthdays()) {
                if (matchesField(event.title, split)) {
                    // Birthday titles are formatted for the current year, and the row itself is
                    // built without a year.
                    insertSorted(arrayList, new CalendarDay(event.birthDay, event.birthMonth, event.formatTitle(calendarDate.getYear(), false), event));
                }
            }
            // Only this year's holiday list is searched, so each holiday appears at most once,
            // with this year's date.
            for (CalendarEntry calendarEntry : Holidays.getHolidays(calendarDate.getYear(), this.activity, false)) {
                if (matchesField(calendarEntry.title, split)) {
                    insertSorted(arrayList, new CalendarDay(calendarEntry.day, calendarEntry.month, calendarEntry.title, calendarEntry));
                }
            }
            for (Schedule schedule : CalendarStore.getInstance(this.activity).getDates()) {
                if (schedule != null && matchesEitherField(schedule.title, schedule.note, split)) {
                    // The row shows the occurrence found from the current moment. Its rule index
                    // goes into the row, so the editor opens that rule.
                    Occurrence find = schedule.findOccurrence(new CalendarDate());
                    if (find != null) {
                        // The label is the time (left out for all-day rules), then the title, then
                        // the rule count in brackets when there are several: for example, "Gym
                        // [3]" for an all-day schedule with three rules.
                        insertSorted(arrayList, new CalendarDay(find.time.getDayOfMonth(), find.time.getMonth(), find.time.getYear(), (schedule.rules.get(find.index).isAllDay() ? "" : LocaleUtils.formatTime(find.time, this.activity) + " ") + schedule.title + (schedule.rules.size() > 1 ? " [" + schedule.rules.size() + "]" : ""), schedule, find.index));
                    } else if (find == null && (schedule.rules.get(schedule.findDefaultRuleIndex()) instanceof OnceRule)) {
                        int findDefaultRuleIndex = schedule.findDefaultRuleIndex();
                        CalendarDate calendarDate2 = new CalendarDate(((OnceRule) schedule.rules.get(findDefaultRuleIndex)).getDate().getYear(), ((OnceRule) schedule.rules.get(findDefaultRuleIndex)).getDate().getMonth(), ((OnceRule) schedule.rules.get(findDefaultRuleIndex)).getDate().getDayOfMonth(), schedule.rules.get(findDefaultRuleIndex).hour, schedule.rules.get(findDefaultRuleIndex).minute, 0);
                        insertSorted(arrayList, new CalendarDay(calendarDate2.getDayOfMonth(), calendarDate2.getMonth(), calendarDate2.getYear(), (schedule.rules.get(findDefaultRuleIndex).isAllDay() ? "" : LocaleUtils.formatTime(calendarDate2, this.activity) + " ") + schedule.title + (schedule.rules.size() > 1 ? " [" + schedule.rules.size() + "]" : ""), schedule, findDefaultRuleIndex));
                    }
                }
            }
            for (CalendarDay calendarDay : arrayList) {
                // Range custom dates are described relative to their own year; every other row
                // uses the current year.
                int year = (calendarDay.holiday == null || calendarDay.holiday.getClass() != RangeEvent.class || !((RangeEvent) calendarDay.holiday).isRange) ? calendarDate.getYear() : calendarDay.year;
                addResultView(calendarDay, year);
            }
            this.resultCount = arrayList.size();
            // The title comes from the sorted list, so it belongs to the earliest row by year,
            // month, day and title.
            String title = this.resultCount > 0 ? arrayList.get(0).title : "";
            this.firstResultTitle = title;
            // 8 and 0 are View.GONE and View.VISIBLE: the help is hidden when there are results
            // and shown when there are none.
            this.helpView.setVisibility(this.resultCount > 0 ? 8 : 0);
        }
    }

    /**
     * Shows the help and removes the rows, but leaves query, resultCount and firstResultTitle
     * untouched, so a later refresh or onStart rebuilds from the same query.
     */
    public void clearResults() {
        this.helpView.setVisibility(0);
        this.resultsContainer.removeAllViews();
    }

    /**
     * i is a schedule colour index and i2 an icon. Custom dates get the colour translated through
     * mapColorIndex, and schedules get both values as given; both lists are saved. Birthdays and
     * holidays are untouched. Does nothing for an empty query.
     */
    public void applyStyle(int i, int i2) {
        // The matching custom dates and schedules are changed in place, inside the store's own
        // lists.
        if (this.query != null && this.query.length() != 0) {
            String[] split = normalizeQuery(this.query).split(" ");
            for (RangeEvent rangeEvent : CalendarStore.getInstance(this.activity).getCustomDates()) {
                if (matchesField(rangeEvent.title, split)) {
                    rangeEvent.colorIndex = mapColorIndex(i);
                }
            }
            for (Schedule schedule : CalendarStore.getInstance(this.activity).getDates()) {
                if (schedule != null && matchesEitherField(schedule.title, schedule.note, split)) {
                    schedule.colorIndex = i;
                    schedule.iconIndex = i2;
                }
            }
            // The two changed lists are written at once, so the new style survives a restart.
            CalendarStore.getInstance(this.activity).saveCustomDates(this.activity);
            CalendarStore.getInstance(this.activity).saveDates(this.activity);
            refreshResults();
        }
    }

    /**
     * Trims the query and refreshes at once; a null str throws before anything changes.
     */
    public void setQuery(String str) {
        this.query = str.trim();
        refreshResults();
    }

    /**
     * Replaces every literal occurrence of str with str2, using String.replace. This touches the
     * titles of matching custom dates and birthdays and the title and note of matching schedules;
     * holidays are left alone. The refresh reuses the current query, so renamed entries that no
     * longer match drop out of the list.
     */
    public void replaceText(String str, String str2) {
        if (this.query != null && this.query.length() != 0) {
            String[] split = normalizeQuery(this.query).split(" ");
            for (RangeEvent rangeEvent : CalendarStore.getInstance(this.activity).getCustomDates()) {
                if (matchesField(rangeEvent.title, split)) {
                    rangeEvent.title = rangeEvent.title.replace(str, str2);
                }
            }
            for (Event event : CalendarStore.getInstance(this.activity).getBirthdays()) {
                if (matchesField(event.title, split)) {
                    event.title = event.title.replace(str, str2);
                }
            }
            for (Schedule schedule : CalendarStore.getInstance(this.activity).getDates()) {
                if (schedule != null && matchesEitherField(schedule.title, schedule.note, split)) {
                    schedule.title = schedule.title.replace(str, str2);
                    // The note is replaced as well, since matchesEitherField may have matched the
                    // schedule through its note alone.
                    schedule.note = schedule.note.replace(str, str2);
                }
            }
            // The three changed lists are written at once, so the new texts survive a restart.
            CalendarStore.getInstance(this.activity).saveCustomDates(this.activity);
            CalendarStore.getInstance(this.activity).saveBirthdays(this.activity);
            CalendarStore.getInstance(this.activity).saveDates(this.activity);
            refreshResults();
        }
    }

    /**
     * Value from the last refresh with a non-empty query; null before one has run.
     */
    public String getFirstResultTitle() {
        return this.firstResultTitle;
    }

    /**
     * Deletes every stored custom date, birthday and schedule that the current query matches;
     * holidays stay. Matches are collected first and removed afterwards, so no stored list changes
     * while it is being iterated.
     */
    public void removeMatchingEntries() {
        if (this.query != null && this.query.length() != 0) {
            List<RangeEvent> arrayList = new ArrayList();
            List<Event> arrayList2 = new ArrayList();
            List<Schedule> arrayList3 = new ArrayList();
            String[] split = normalizeQuery(this.query).split(" ");
            for (RangeEvent rangeEvent : CalendarStore.getInstance(this.activity).getCustomDates()) {
                if (matchesField(rangeEvent.title, split)) {
                    arrayList.add(rangeEvent);
                }
            }
            for (Event event : CalendarStore.getInstance(this.activity).getBirthdays()) {
                if (matchesField(event.title, split)) {
                    arrayList2.add(event);
                }
            }
            for (Schedule schedule : CalendarStore.getInstance(this.activity).getDates()) {
                if (schedule != null && matchesEitherField(schedule.title, schedule.note, split)) {
                    arrayList3.add(schedule);
                }
            }
            // Custom dates and birthdays are saved after their lists change; schedules go through
            // removeDate one at a time.
            CalendarStore.getInstance(this.activity).getCustomDates().removeAll(arrayList);
            CalendarStore.getInstance(this.activity).saveCustomDates(this.activity);
            CalendarStore.getInstance(this.activity).getBirthdays().removeAll(arrayList2);
            CalendarStore.getInstance(this.activity).saveBirthdays(this.activity);
            for (Schedule removeDate : arrayList3) {
                CalendarStore.getInstance(this.activity).removeDate(this.activity, removeDate);
            }
            refreshResults();
        }
    }

    /**
     * Count from the last refresh with a non-empty query; 0 before any.
     */
    public int getResultCount() {
        return this.resultCount;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.search, viewGroup, false);
        this.helpView = (WebView) inflate.findViewById(R.id.help);
        // A background colour of 0 is fully transparent. On the black theme, the help text is
        // wrapped in a white font tag so it stays readable.
        this.helpView.setBackgroundColor(0);
        this.helpView.loadDataWithBaseURL(null, (AppSettings.isBlackTheme(this.activity) ? "<font color=\"white\">" : "") + getString(R.string.search_help), "text/html", "utf-8", null);
        // Result rows are added to the layout with id holiday.
        this.resultsContainer = (LinearLayout) inflate.findViewById(R.id.holiday);
        setHasOptionsMenu(false);
        return inflate;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Rebuilds the rows each time the fragment starts, so changes made in an editor opened
        // from a row appear. A query that was never set leaves the list as it is.
        if (this.query != null) {
            refreshResults();
        }
    }
}
