/*
 * Keeps the calendar's data in memory in a lazily created singleton: birthdays, custom date
 * ranges, schedules and per-holiday on/off flags. Each list is persisted to its own private file.
 * The first getInstance call loads all four files. Each loader reads the whole stream, joins its
 * lines with nothing between them, splits on '|' and decodes each record, skipping any record that
 * fails. Each save rewrites its whole file and then refreshes widgets through WidgetUpdater.
 * Schedules enter the list through addDate, which merges same-titled schedules or splits
 * multi-rule ones, depending on the combine-same-names setting. Public fields also hold a picked
 * date and time, a selected schedule, an edit index and the shared AlarmNotifier.
 */
package de.brilefen.endlesscalendar.settings;

import android.content.Context;

import de.brilefen.endlesscalendar.service.widget.WidgetUpdater;
import de.brilefen.endlesscalendar.util.LocaleUtils;
import de.brilefen.endlesscalendar.event.base.Event;
import de.brilefen.endlesscalendar.event.range.RangeEvent;
import de.brilefen.endlesscalendar.schedule.model.Schedule;
import de.brilefen.endlesscalendar.recurrence.OnceRule;
import de.brilefen.endlesscalendar.recurrence.Rule;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Holds four lists that each have their own file: birthdays go to birthday.dat,
 * custom dates to customdate.dat, dates go to
 * schedule.dat, and holiday flags go to holiday.dat.
 */
public class CalendarStore {

    /**
     * Created on the first getInstance call and kept for the life of the process; getInstance has
     * no locking.
     */
    private static CalendarStore instance = null;

    private List<Event> birthdays = new ArrayList<Event>();
    private List<RangeEvent> customDates = new ArrayList<RangeEvent>();
    private List<Schedule> dates = new ArrayList<Schedule>();
    /**
     * Raw map from "country_name" keys to Boolean; it holds only explicit choices, and a key not
     * present falls back to the locale default in isHolidayEnabled.
     */
    private HashMap holidayFlags = new HashMap();

    public int year = 0;
    public int month = 0;
    public int day = 0;
    /**
     * hour, minute and editIndex start at -1, a value no clock time or list index takes.
     */
    public int hour = -1;
    public int minute = -1;
    public Schedule selectedSchedule = null;
    public boolean modified = false;
    public int editIndex = -1;

    /**
     * The shared instance whose fields the AlarmNotifier methods fill in.
     */
    public AlarmNotifier alarmNotifier = new AlarmNotifier();

    /**
     * Only the context passed on the first call is used for loading; later calls ignore their
     * context.
     */
    public static CalendarStore getInstance(Context context) {
        if (instance == null) {
            instance = new CalendarStore(context);
        }
        return instance;
    }

    private CalendarStore() {
        super();
    }

    /**
     * A missing file is swallowed by its loader, so a first start gives empty lists. Schedules are
     * loaded through addDate, so the combine setting already applies here.
     */
    private CalendarStore(Context context) {
        loadBirthdayFile(context);
        loadCustomDateFile(context);
        loadScheduleFile(context);
        loadHolidayFile(context);
    }

    /**
     * Titles are compared trimmed and lowercased, and the schedule itself is skipped, so " Gym"
     * matches "gym"; the first match in list order wins.
     */
    private Schedule findDuplicate(Schedule date) {
        for (Schedule d : dates) {
            if (d != date && d.title.trim().toLowerCase().equals(date.title.trim().toLowerCase())) return d;
        }
        return null;
    }

    /**
     * Moves every rule from c2 into c1. Notes "a" and "b" become "a, b", an empty note takes the
     * other one, and c2's iconIndex and colorIndex overwrite c1's.
     */
    private void mergeDate(Schedule c1, Schedule c2) {
        for (Rule d1 : c2.rules) {
            c1.rules.add(d1);
        }
        if (c1.note.trim().length() == 0 && c2.note.trim().length() > 0) {
            c1.note = c2.note;
        } else if (c2.note.trim().length() > 0 && c1.note.trim().length() > 0 && !c2.note.trim().equals(c1.note)) {
            c1.note = c1.note + ", " + c2.note;
        }
        c1.iconIndex = c2.iconIndex;
        c1.colorIndex = c2.colorIndex;
    }

    /**
     * A stored flag always wins. Otherwise the first matching locale check decides: holidays with
     * an empty country code, plus those of the device's country, are on. For example, under a
     * German locale, ("at", x) gives false and ("", x) gives true.
     */
    public Boolean isHolidayEnabled(String country, String name) {
        String key = country + "_" + name;
        if (holidayFlags.containsKey(key)) return (Boolean)holidayFlags.get(key);
        if (LocaleUtils.isGermanCountry()) return country.equals("") || country.equals("de");
        if (LocaleUtils.isAustrianCountry()) return country.equals("") || country.equals("at");
        if (LocaleUtils.isSwissCountry()) return country.equals("") || country.equals("ch");
        if (LocaleUtils.isUsCountry()) return country.equals("") || country.equals("us");
        if (LocaleUtils.isCanadianCountry()) return country.equals("") || country.equals("ca");
        if (LocaleUtils.isBritishCountry()) return country.equals("") || country.equals("gb");
        if (LocaleUtils.isAustralianCountry()) return country.equals("") || country.equals("au");
        if (LocaleUtils.isFrenchCountry()) return country.equals("") || country.equals("fr");
        if (LocaleUtils.isSpanishCountry()) return country.equals("") || country.equals("es");
        if (LocaleUtils.isItalianCountry()) return country.equals("") || country.equals("it");
        if (LocaleUtils.isPortugueseCountry()) return country.equals("") || country.equals("pt");
        return country.equals("");
    }

    /**
     * The list is cleared first, so an unreadable file leaves it empty. String.split drops the
     * empty piece after the final '|' that the save writes. A null parse result or an exception
     * skips only that record.
     */
    public void loadBirthdays(Context context, FileInputStream in) {
        String line;

        birthdays.clear();

        try {
            InputStreamReader sr = new InputStreamReader(in);
            BufferedReader reader = new BufferedReader(sr);
            StringBuilder builder = new StringBuilder();

            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
            in.close();

            for (String singleLine : builder.toString().split(Pattern.quote("|"))) {
                try {
                    Event event = CalendarCodec.parseBase(singleLine);
                    if (event != null) birthdays.add(event);
                } catch (Exception e) {
                    // well we tried
                }
            }
        } catch (Exception e) {
            // Ignore...
        }
    }

    /**
     * Every record is followed by '|'. A record that fails to format is left out of the file and
     * so is lost on the next load. Write errors are ignored, and widgets are refreshed either way.
     */
    public void saveBirthdays(Context context) {
        StringBuilder builder = new StringBuilder();
        for (Event date : birthdays) {
            try {
                builder.append(CalendarCodec.formatBase(date) + "|");
            } catch (Exception e) {
                // well we tried
            }
        }

        try {
            FileOutputStream out = openBirthdayOutput(context);
            out.write(builder.toString().getBytes());
            out.close();
        } catch (Exception e) {
            // Ignore...
        }

        WidgetUpdater.updateAll(context);
    }

    /**
     * Same framing as loadBirthdays, but records are decoded with parseSettings, while
     * saveCustomDates writes them with formatEvent, so the two formats must match.
     */
    public void loadCustomDates(Context context, FileInputStream in) {
        String line;

        customDates.clear();

        try {
            InputStreamReader sr = new InputStreamReader(in);
            BufferedReader reader = new BufferedReader(sr);
            StringBuilder builder = new StringBuilder();

            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
            in.close();

            for (String singleLine : builder.toString().split(Pattern.quote("|"))) {
                try {
                    RangeEvent range = CalendarCodec.parseSettings(singleLine);
                    if (range != null) customDates.add(range);
                } catch (Exception e) {
                    // well we tried
                }
            }
        } catch (Exception e) {
            // Ignore...
        }
    }

    public void saveCustomDates(Context context) {
        StringBuilder builder = new StringBuilder();
        for (RangeEvent date : customDates) {
            try {
                builder.append(CalendarCodec.formatEvent(date) + "|");
            } catch (Exception e) {
                // well we tried
            }
        }

        try {
            FileOutputStream out = openCustomDateOutput(context);
            out.write(builder.toString().getBytes());
            out.close();
        } catch (Exception e) {
            // Ignore...
        }

        WidgetUpdater.updateAll(context);
    }

    /**
     * dateIndex spans the whole file. A one-time rule whose year-month-day hour:minute and exact
     * title, with case and spaces kept, were already seen in any earlier record is dropped. A
     * record left with no rules is skipped.
     */
    public void loadDates(Context context, FileInputStream in) {
        String line;
        Hashtable dateIndex = new Hashtable();

        dates.clear();

        try {
            InputStreamReader sr = new InputStreamReader(in);
            BufferedReader reader = new BufferedReader(sr);
            StringBuilder builder = new StringBuilder();

            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
            in.close();

            for (String singleLine : builder.toString().split(Pattern.quote("|"))) {
                try {
                    // A null result throws at date.rules below, which skips just this record.
                    Schedule date = CalendarCodec.parseCalendar(singleLine, context);

                    // drop one-time rules already seen with the same date, time and title
                    List<Rule> removeRules = new ArrayList<Rule>();
                    for (Rule r : date.rules) {
                        if (r instanceof OnceRule) {
                            OnceRule d = (OnceRule)r;
                            String fixDateKey = "" + d.getDate().getYear() + "-" + d.getDate().getMonth() + "-" + d.getDate().getDayOfMonth() + " " + d.getDate().getHour() + ":" + d.getDate().getMinute() + " " + date.title;
                            if (dateIndex.containsKey(fixDateKey)) {
                                removeRules.add(r);
                            } else {
                                dateIndex.put(fixDateKey, true);
                            }
                        }
                    }
                    date.rules.removeAll(removeRules);

                    // addDate may merge this schedule into a same-titled one or split it per rule,
                    // depending on the setting.
                    if (date.rules.size() > 0) addDate(context, date);
                } catch (Exception e) {
                    // well we tried
                }
            }
        } catch (Exception e) {
            // Ignore...
        } finally {
            try {
                // Closes the stream even when reading fails; closing a FileInputStream a second
                // time has no effect.
                in.close();
            } catch (Exception e) {
                // Ignore...
            }
        }
    }

    /**
     * Writes schedules in list order, each followed by '|'. The inner finally closes the file even
     * when the write fails.
     */
    public void saveDates(Context context) {
        StringBuilder builder = new StringBuilder();
        for (Schedule date : dates) {
            try {
                builder.append(CalendarCodec.formatCalendar(date));
                builder.append("|");
            } catch (Exception e) {
                // well we tried
            }
        }

        try {
            FileOutputStream out = openScheduleOutput(context);
            try {
                out.write(builder.toString().getBytes());
            } finally {
                out.close();
            }
        } catch (Exception e) {
            // Ignore...
        }

        WidgetUpdater.updateAll(context);
    }

    /**
     * A record "key;1" gives true and any other second field gives false. A record without ';'
     * throws ArrayIndexOutOfBoundsException and is skipped, and empty records are ignored.
     */
    public void loadHolidayFlags(Context context, FileInputStream in) {
        String line;

        holidayFlags.clear();

        try {
            InputStreamReader sr = new InputStreamReader(in);
            BufferedReader reader = new BufferedReader(sr);
            StringBuilder builder = new StringBuilder();

            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
            in.close();

            for (String singleLine : builder.toString().split(Pattern.quote("|"))) {
                try {
                    if (singleLine.length() > 0) {
                        String[] parts = singleLine.split(Pattern.quote(";"));
                        holidayFlags.put(parts[0], "1".equals(parts[1]));
                    }
                } catch (Exception e) {
                    // well we tried
                }
            }
        } catch (Exception e) {
            // Ignore...
        }
    }

    public void saveHolidayFlags(Context context) {
        StringBuilder builder = new StringBuilder();
        for (String date : (Set<String>)holidayFlags.keySet()) {
            try {
                // A null stored value throws here, and that entry is left out of the file.
                builder.append(date + ";" + (((Boolean)holidayFlags.get(date)).booleanValue() ? "1" : "0") + "|");
            } catch (Exception e) {
                // well we tried
            }
        }

        try {
            FileOutputStream out = openHolidayOutput(context);
            out.write(builder.toString().getBytes());
            out.close();
        } catch (Exception e) {
            // Ignore...
        }

        WidgetUpdater.updateAll(context);
    }

    public FileInputStream openBirthdayInput(Context context) throws FileNotFoundException {
        return context.openFileInput("birthday.dat");
    }

    /**
     * MODE_PRIVATE truncates the file, so every save replaces its whole contents; the same holds
     * for the other output helpers.
     */
    public FileOutputStream openBirthdayOutput(Context context) throws FileNotFoundException {
        return context.openFileOutput("birthday.dat", Context.MODE_PRIVATE);
    }

    public FileInputStream openCustomDateInput(Context context) throws FileNotFoundException {
        return context.openFileInput("customdate.dat");
    }

    public FileOutputStream openCustomDateOutput(Context context) throws FileNotFoundException {
        return context.openFileOutput("customdate.dat", Context.MODE_PRIVATE);
    }

    public FileInputStream openScheduleInput(Context context) throws FileNotFoundException {
        return context.openFileInput("schedule.dat");
    }

    public FileOutputStream openScheduleOutput(Context context) throws FileNotFoundException {
        return context.openFileOutput("schedule.dat", Context.MODE_PRIVATE);
    }

    public FileInputStream openHolidayInput(Context context) throws FileNotFoundException {
        return context.openFileInput("holiday.dat");
    }

    public FileOutputStream openHolidayOutput(Context context) throws FileNotFoundException {
        return context.openFileOutput("holiday.dat", Context.MODE_PRIVATE);
    }

    /**
     * openFileInput throws FileNotFoundException when the file is absent; it is swallowed, and the
     * list keeps its current contents.
     */
    public void loadBirthdayFile(Context context) {
        try {
            loadBirthdays(context, openBirthdayInput(context));
        } catch (Exception e) {}
    }

    public void loadCustomDateFile(Context context) {
        try {
            loadCustomDates(context, openCustomDateInput(context));
        } catch (Exception e) {}
    }

    public void loadScheduleFile(Context context) {
        try {
            loadDates(context, openScheduleInput(context));
        } catch (Exception e) {}
    }

    public void loadHolidayFile(Context context) {
        try {
            // FileNotFoundException is an IOException, so a missing holiday file is caught here as
            // well.
            loadHolidayFlags(context, openHolidayInput(context));
        } catch (IOException e) {
        }
    }

    /**
     * Each save refreshes widgets on its own, so this triggers four refreshes.
     */
    public void saveAll(Context context) {
        saveBirthdays(context);
        saveCustomDates(context);
        saveDates(context);
        saveHolidayFlags(context);
    }

    /**
     * Returns a new list holding the same Schedule objects. Callers can add or remove entries
     * without touching the store, but edits to a schedule change the stored one.
     */
    public List<Schedule> getDates() {
        List<Schedule> result = new ArrayList<Schedule>();
        for (int i = 0; i < dates.size(); i++) {
            result.add(dates.get(i));
        }
        return result;
    }

    /**
     * Unlike getDates, this returns the live list; changes made through it are written only by
     * saveCustomDates or saveAll.
     */
    public List<RangeEvent> getCustomDates() {
        return customDates;
    }

    public List<Event> getBirthdays() {
        return birthdays;
    }

    /**
     * With combining on, a schedule whose title matches another one is removed if present, and its
     * rules are folded into that other schedule; otherwise it is added unless already contained.
     * With combining off, a schedule with more than one rule is split by replaceDate: three rules
     * give three single-rule copies. A single-rule schedule is added unless already contained.
     * Nothing is saved here.
     */
    public void addDate(Context context, Schedule date) {
        if (date == null) return;
        if (AppSettings.isCombineSameNames(context)) {
            Schedule sameDate = findDuplicate(date);
            if (sameDate != null) {
                if (dates.contains(date)) dates.remove(date);
                mergeDate(sameDate, date);
                return;
            }
            if (dates.contains(date)) return;
        } else {
            if (date.rules.size() > 1) {
                replaceDate(context, date);
                return;
            }
            if (dates.contains(date)) {
                return;
            }
        }
        dates.add(date);
    }

    public void addAndSaveDate(Context context, Schedule date) {
        addDate(context, date);
        saveDates(context);
    }

    /**
     * Index -1 always removes the whole schedule.
     */
    public void removeDate(Context context, Schedule date) {
        removeDateItem(context, date, -1);
    }

    /**
     * An index of 0 or more on a multi-rule schedule removes just that rule. An index of -1 or a
     * single rule removes the whole schedule and clears selectedSchedule. Either way the change is
     * saved at once.
     */
    public void removeDateItem(Context context, Schedule date, int index) {
        // An index past the last rule makes List.remove throw. A schedule not in the list still
        // clears selectedSchedule and triggers a save.
        if (date.rules.size() > 1 && index >= 0) {
            date.rules.remove(index);
        } else {
            dates.remove(date);
            selectedSchedule = null;
        }
        saveDates(context);
    }

    /**
     * Removes the original and appends one copy per rule index, built by copyForRule, so the
     * schedule's position in the list is not kept; the caller must save.
     */
    public void replaceDate(Context context, Schedule date) {
        dates.remove(date);
        for (int i = 0; i < date.rules.size(); i++) {
            Schedule copy = date.copyForRule(context, i);
            dates.add(copy);
        }
    }

    /**
     * Replaces the entry directly, without addDate's merging or splitting; an index out of range
     * throws.
     */
    public void setDate(int index, Schedule date) {
        dates.set(index, date);
    }

    /**
     * Distinct titles in first-seen order, compared exactly, so "Gym" and "gym" both appear.
     */
    public String[] getDateNames() {
        List<String> tmpNames = new ArrayList<String>();
        for (Schedule d : dates) {
            if (!tmpNames.contains(d.title)) tmpNames.add(d.title);
        }
        return tmpNames.toArray(new String[tmpNames.size()]);
    }

    /**
     * Reads the custom dates whose isRange is set, not the birthdays list, and keeps their
     * distinct titles in first-seen order.
     */
    public String[] getBirthdayNames() {
        List<String> tmpNames = new ArrayList<String>();
        for (RangeEvent d : customDates) {
            if (d.isRange) {
                if (!tmpNames.contains(d.title)) tmpNames.add(d.title);
            }
        }
        return tmpNames.toArray(new String[tmpNames.size()]);
    }

    /**
     * Builds the same "country_name" key that isHolidayEnabled reads, so ("de", x) is stored as
     * "de_x". The flag stays in memory until saveHolidayFlags runs.
     */
    public void putHolidayEnabled(String country, String name, Boolean enabled) {
        String key = country + "_" + name;
        holidayFlags.put(key, enabled);
    }
}
