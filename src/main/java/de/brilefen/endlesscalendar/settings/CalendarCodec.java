/*
 * Converts events, base events and schedules to and from one-line strings of semicolon-separated
 * fields, so each object can be stored as a single text line. Each format method writes fields in
 * a fixed order, and its matching parse method reads them back by advancing one index through the
 * split array, so each pair must change together: formatEvent with parseSettings, formatBase with
 * parseBase, formatCalendar with parseCalendar. On parse, trailing fields are optional, and absent
 * ones leave the new object's values in place. Schedules embed per-rule blocks whose length
 * depends on a one-letter rule type, plus a cached occurrence that formatLocation writes and
 * parseLocation reads back through parseDate.
 */
package de.brilefen.endlesscalendar.settings;

import android.content.Context;
import android.net.Uri;

import de.brilefen.endlesscalendar.util.date.CalendarDate;
import de.brilefen.endlesscalendar.event.base.Event;
import de.brilefen.endlesscalendar.event.range.RangeEvent;
import de.brilefen.endlesscalendar.schedule.model.Attendee;
import de.brilefen.endlesscalendar.schedule.model.Occurrence;
import de.brilefen.endlesscalendar.schedule.model.Schedule;
import de.brilefen.endlesscalendar.recurrence.DailyRule;
import de.brilefen.endlesscalendar.recurrence.MonthlyRule;
import de.brilefen.endlesscalendar.recurrence.OnceRule;
import de.brilefen.endlesscalendar.recurrence.Rule;
import de.brilefen.endlesscalendar.recurrence.WeeklyRule;
import de.brilefen.endlesscalendar.recurrence.YearlyScheduling;
import de.brilefen.endlesscalendar.gui.TextSanitizer;

import java.util.regex.Pattern;

/**
 * Holds no state; every method is static and works only on its arguments.
 */
public class CalendarCodec {

	/**
	 * Reads year, month, day, hour and minute from the first five pieces, with seconds fixed at 0,
	 * as the reverse of formatDate; an empty string or fewer than five pieces gives null, and a
	 * non-numeric piece throws NumberFormatException.
	 */
	private static CalendarDate parseDate(String str, String divider) {
		if (str.length() == 0) return null;
		// Pattern.quote is needed because split takes a regular expression, where "." would
		// otherwise match every character.
		String[] parts = str.split(Pattern.quote(divider));
		if (parts.length < 5) return null;
		return new CalendarDate(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]), Integer.parseInt(parts[3]), Integer.parseInt(parts[4]), 0);
	}

	/**
	 * Returns null when the line has three or fewer fields; otherwise reads title and birth date,
	 * then visibility, contact id, days-before count, death date and the birthday flag, each only
	 * if the line still reaches that field.
	 */
	public static Event parseBase(String line) {
		Event result = null;
		// Java's split drops trailing empty strings, so empty fields at the end vanish and the
		// length checks below treat them as absent.
		String[] settings = line.split(Pattern.quote(";"));
		if (settings.length > 3) {
			result = new Event();
			int i = 0;
			result.title = settings[i++];
			// non-numeric fields after the title still belong to the title
			while (true) {
				// Index i stays at 1 during the merge: each non-numeric field, an empty one
				// included, is appended to the title and later fields shift left over it, so the
				// next candidate lands at the same index. Example: "Tea;Time;1990;5;3" gives title
				// "Tea;Time" and birth year 1990; a title piece that is itself a number ends the
				// merge and is read as the birth year.
				boolean safe = false;
				try {
					Integer.valueOf(settings[i]);
				} catch (NumberFormatException e) {
					safe = true;
				}
				if (safe) {
					result.title += ";" + settings[i];
					for (int j = i; j < settings.length - 1; j++) {
						settings[j] = settings[j + 1];
					}
				} else {
					break;
				}
			}
			result.title = TextSanitizer.sanitize(result.title);
			result.birthYear = Integer.valueOf(settings[i++]);
			result.birthMonth = Integer.valueOf(settings[i++]);
			result.birthDay = Integer.valueOf(settings[i++]);
			if (settings.length > i) {
				result.visible = Integer.valueOf(settings[i++]).equals(1);
			}
			if (settings.length > i) {
				// An empty field becomes null, matching how formatBase writes a null contact id.
				result.contactId = settings[i].length() == 0 ? null : Long.valueOf(settings[i]);
				i++;
			}
			if (settings.length > i) {
				// An empty days-before field defaults to 1.
				result.daysBefore = settings[i].length() == 0 ? 1 : Integer.valueOf(settings[i]);
				i++;
			}
			if (settings.length > i) result.deathYear = Integer.valueOf(settings[i++]);
			if (settings.length > i) result.deathMonth = Integer.valueOf(settings[i++]);
			if (settings.length > i) result.deathDay = Integer.valueOf(settings[i++]);
			if (settings.length > i) result.alsoShowBirthday = settings[i++].equals("1");
		}
		return result;
	}

	/**
	 * Returns null for three or fewer fields. Reads a fixed header of title, reminder flag,
	 * comma-separated reminder offsets and rule count, then that many rule blocks, then optional
	 * trailing fields in the order formatCalendar writes them.
	 */
	public static Schedule parseCalendar(String line, Context context) {
		Schedule calendar = null;
		String[] settings = line.split(Pattern.quote(";"));
		if (settings.length > 3) {
			calendar = new Schedule(context);
			int i = 0;
			calendar.title = settings[i++];
			// skip the reminder flag
			i++;
			// Clearing first makes the reminders match only the stored offsets; empty pieces are
			// skipped, so an empty offsets field leaves no reminders.
			calendar.clearReminders();
			for (String offset : settings[i++].split(Pattern.quote(","))) {
				if (offset.length() > 0) calendar.addReminderOffset(Integer.valueOf(offset));
			}
			// Each rule block holds hour, minute, three start-date fields, three end-date fields,
			// a type letter and type-specific fields. An empty first date field means all three
			// are empty (formatCalendar writes ";;;"), so i jumps by 3 and a year of 0 stands for
			// no date.
			int ruleCount = Integer.valueOf(settings[i++]);
			int h, m, startYear, startMonth, startDay, endYear, endMonth, endDay;
			for (int ruleIndex = 0; ruleIndex < ruleCount; ruleIndex++) {
				h = Integer.valueOf(settings[i++]);
				m = Integer.valueOf(settings[i++]);
				if (settings[i].length() > 0) {
					startYear = Integer.valueOf(settings[i++]);
					startMonth = Integer.valueOf(settings[i++]);
					startDay = Integer.valueOf(settings[i++]);
				} else {
					startYear = startMonth = startDay = 0;
					i += 3;
				}
				if (settings[i].length() > 0) {
					endYear = Integer.valueOf(settings[i++]);
					endMonth = Integer.valueOf(settings[i++]);
					endDay = Integer.valueOf(settings[i++]);
				} else {
					endYear = endMonth = endDay = 0;
					i += 3;
				}
				// Per type letter: O has year, month, day and one flag; D a day step; W an
				// interval and seven day flags; M a mode letter, day of month, weekday, ordinal
				// and twelve month flags; Y an interval. An unknown letter adds no rule and leaves
				// i on the letter.
				if ("O".equals(settings[i])) {
					i++;
					OnceRule r = new OnceRule();
					int year = Integer.valueOf(settings[i++]);
					int month = Integer.valueOf(settings[i++]);
					int day = Integer.valueOf(settings[i++]);
					// the flag at this position is read but not used
					if (settings.length > i) {
						"1".equals(settings[i]);
					}
					// i moves past the flag field even when the line ends here.
					i++;
					r.setDate(year, month, day);
					r.setTime(h, m);
					// A once rule gets a start date only when one is stored, while the other types
					// below set null explicitly when none is stored.
					if (startYear > 0) r.setStartDate(startYear, startMonth, startDay);
					if (endYear > 0) r.setEndDate(endYear, endMonth, endDay);
					calendar.addRule(r);
				} else if ("D".equals(settings[i])) {
					i++;
					DailyRule r = new DailyRule();
					r.setDayStep(Integer.valueOf(settings[i++]));
					r.setTime(h, m);
					if (startYear > 0) r.setStartDate(startYear, startMonth, startDay);
					else r.setStartDate(null);
					if (endYear > 0) r.setEndDate(endYear, endMonth, endDay);
					calendar.addRule(r);
				} else if ("W".equals(settings[i])) {
					i++;
					WeeklyRule r = new WeeklyRule();
					r.setWeekInterval(Integer.valueOf(settings[i++]));
					for (int d = 0; d < 7; d++) {
						r.setDayActive(d, "1".equals(settings[i++]));
					}
					r.setTime(h, m);
					if (startYear > 0) r.setStartDate(startYear, startMonth, startDay);
					else r.setStartDate(null);
					if (endYear > 0) r.setEndDate(endYear, endMonth, endDay);
					calendar.addRule(r);
				} else if ("M".equals(settings[i])) {
					i++;
					MonthlyRule r = new MonthlyRule();
					// Any mode other than W or L, including the D that formatCalendar writes,
					// selects day-of-month mode.
					if ("W".equals(settings[i])) r.setModeWeekday();
					else if ("L".equals(settings[i])) r.setModeLastDay();
					else r.setModeDayOfMonth();
					i++;
					r.setDayOfMonth(Integer.valueOf(settings[i++]));
					r.setWeekday(Integer.valueOf(settings[i++]));
					r.setOrdinal(Integer.valueOf(settings[i++]));
					for (int m2 = 0; m2 < 12; m2++) {
						r.setMonthActive(m2, "1".equals(settings[i++]));
					}
					r.setTime(h, m);
					if (startYear > 0) r.setStartDate(startYear, startMonth, startDay);
					else r.setStartDate(null);
					if (endYear > 0) r.setEndDate(endYear, endMonth, endDay);
					calendar.addRule(r);
				} else if ("Y".equals(settings[i])) {
					i++;
					YearlyScheduling r = new YearlyScheduling();
					r.setInterval(Integer.valueOf(settings[i++]));
					r.setTime(h, m);
					if (startYear > 0) r.setStartDate(startYear, startMonth, startDay);
					else r.setStartDate(null);
					if (endYear > 0) r.setEndDate(endYear, endMonth, endDay);
					calendar.addRule(r);
				}
			}
			// In each trailing check, the i++ inside the condition runs whenever the field exists,
			// so an empty field is consumed without changing the value, and settings[i-1] is the
			// field just passed. Once the line has ended, i stops and every later check fails as
			// well.
			calendar.soundUri = (settings.length > i && settings[i++].length() > 0) ? Uri.parse(settings[i-1]) : null;
			if (settings.length > i && settings[i++].length() > 0) {
				calendar.colorIndex = Integer.parseInt(settings[i-1]);
			}
			if (settings.length > i && settings[i++].length() > 0) {
				calendar.active = settings[i-1].equals("1");
			}
			if (settings.length > i && settings[i++].length() > 0) {
				calendar.skipHolidays = settings[i-1].equals("1");
			}
			if (settings.length > i && settings[i++].length() > 0) {
				// "0" and "1" leave the rule durations unchanged
				Integer defaultDuration = null;
				if (settings[i-1].equals("0")) {
					defaultDuration = 120;
				} else if (settings[i-1].equals("1")) {
					defaultDuration = -1;
				} else {
					// Durations are a comma list in rule order, and 0 becomes 5. Example:
					// "30,0,45" with three rules gives 30, 5 and 45. A single number with exactly
					// one rule goes through defaultDuration; with more rules, it sets only the
					// first rule.
					String[] durationParts = settings[i-1].split(",");
					if (durationParts.length == 1 && calendar.rules.size() == 1) {
						defaultDuration = Integer.parseInt(settings[i-1]);
					}
					if (defaultDuration != null) {
						for (Rule r : calendar.rules) {
							r.durationMinutes = defaultDuration;
							if (r.durationMinutes == 0) {
								r.durationMinutes = 5;
							}
						}
					} else {
						for (int r = 0; r < durationParts.length && r < calendar.rules.size(); r++) {
							calendar.rules.get(r).durationMinutes = Integer.parseInt(durationParts[r]);
							if (calendar.rules.get(r).durationMinutes == 0) {
								calendar.rules.get(r).durationMinutes = 5;
							}
						}
					}
				}
			}
			if (settings.length > i && settings[i++].length() > 0) {
				calendar.iconIndex = Integer.parseInt(settings[i-1]);
			}
			if (settings.length > i && settings[i++].length() > 0) {
				// Turns "/n" back into newlines, reversing formatCalendar.
				calendar.note = settings[i-1].replace("/n", "\n");
			}
			if (settings.length > i && settings[i++].length() > 0) {
				calendar.enabled = "1".equals(settings[i-1]);
			}
			calendar.ringtoneUri = (settings.length > i && settings[i++].length() > 0) ? Uri.parse(settings[i-1]) : null;
			if (settings.length > i && settings[i++].length() > 0) {
				// Holds one backslash-separated group per rule, in rule order, each a comma list
				// of year-month-day dates. Rules without a group keep their current excluded
				// dates, and dates without exactly three dash-separated parts are skipped.
				// Example: a field of two backslashes for two rules splits to an empty array,
				// because every piece is a trailing empty string, so nothing is cleared.
				String[] regularLines = settings[i-1].split(Pattern.quote("\\"));
				if (regularLines.length > 0) {
					for (Rule r : calendar.rules) {
						int index = calendar.rules.indexOf(r);
						if (index < regularLines.length) {
							r.excludedDates.clear();
							String[] regularDates = regularLines[index].split(Pattern.quote(","));
							for (String datePart : regularDates) {
								String[] parts = datePart.split(Pattern.quote("-"));
								if (parts.length == 3) {
									CalendarDate date = new CalendarDate(Integer.valueOf(parts[0]), Integer.valueOf(parts[1]), Integer.valueOf(parts[2]));
									calendar.rules.get(index).excludedDates.add(date);
								}
							}
						}
					}
				}
			}
			if (settings.length > i && settings[i++].length() > 0) {
				calendar.attendees.clear();
				// Entries are comma-separated, each a contact id, name and optional email split by
				// backslashes. An empty id becomes null, a missing email becomes "", and entries
				// with fewer than two parts are dropped.
				String[] exceptionLines = settings[i-1].split(Pattern.quote(","));
				for (String event : exceptionLines) {
					if (event.length() > 0) {
						String[] numberAndName = event.split(Pattern.quote("\\"));
						if (numberAndName.length > 1) {
							calendar.attendees.add(new Attendee(numberAndName[0].length() == 0 ? null : Integer.valueOf(numberAndName[0]), numberAndName[1], numberAndName.length > 2 ? numberAndName[2] : ""));
						}
					}
				}
			}
			if (settings.length > i && settings[i++].length() > 0) {
				calendar.offsetMinutes = Integer.parseInt(settings[i-1]);
			}
			if (settings.length > i && settings[i++].length() > 0) {
				// Reads the "date,index" form that formatLocation writes.
				calendar.setCachedOccurrence(parseLocation(settings[i-1]));
			}
			if (settings.length > i && settings[i++].length() > 0) {
				calendar.visible = settings[i-1].equals("1");
			}

		}
		return calendar;
	}

	/**
	 * Writes fields in the order parseSettings reads them. Semicolons in the title become commas
	 * so it stays one field, and concatenating with "" turns a null title into the text null.
	 */
	public static String formatEvent(RangeEvent event) {
		StringBuilder result = new StringBuilder();
		result.append(("" + event.title).replace(";", ","));
		result.append(";" + event.birthYear);
		result.append(";" + event.birthMonth);
		result.append(";" + event.birthDay);
		result.append(";" + (event.visible ? "1" : "0"));
		result.append(";" + (event.isRange ? "1" : "0"));
		result.append(";" + event.endYear);
		result.append(";" + event.endMonth);
		result.append(";" + event.endDay);
		result.append(";" + event.colorIndex);
		result.append(";" + event.daysBefore);
		return result.toString();
	}

	/**
	 * The field order must match parseBase. A null contactId is written as an empty field.
	 */
	public static String formatBase(Event base) {
		StringBuilder result = new StringBuilder();
		// The title is written unchanged, so any semicolons in it produce extra fields, which
		// parseBase merges back while they are non-numeric.
		result.append(base.title);
		result.append(";" + base.birthYear);
		result.append(";" + base.birthMonth);
		result.append(";" + base.birthDay);
		result.append(";" + (base.visible ? "1" : "0"));
		result.append(";" + (base.contactId == null ? "" : ("" + base.contactId)));
		result.append(";" + base.daysBefore);
		result.append(";" + base.deathYear);
		result.append(";" + base.deathMonth);
		result.append(";" + base.deathDay);
		result.append(";" + (base.alsoShowBirthday ? "1" : "0"));
		return result.toString();
	}

	/**
	 * Produces "date,index" with the date in formatDate's dot form; null gives an empty string,
	 * which parseCalendar skips as an empty field.
	 */
	private static String formatLocation(Occurrence location) {
		StringBuilder result = new StringBuilder();
		if (location == null) return "";
		result.append(formatDate(location.time, "."));
		result.append(",");
		result.append(location.index);
		return result.toString();
	}

	/**
	 * Joins year, month, day, hour and minute with the divider and leaves out seconds; null gives
	 * "". parseDate reads this shape back.
	 */
	private static String formatDate(CalendarDate time, String divider) {
		StringBuilder result = new StringBuilder();
		if (time == null) return "";
		result.append(time.getYear());
		result.append(divider + time.getMonth());
		result.append(divider + time.getDayOfMonth());
		result.append(divider + time.getHour());
		result.append(divider + time.getMinute());
		return result.toString();
	}

	/**
	 * Builds the layout parseCalendar reads and ends with a trailing semicolon. The reminder flag
	 * is written here, but parseCalendar skips it and rebuilds reminders from the offsets alone.
	 */
	public static String formatCalendar(Schedule calendar) {
		StringBuilder result = new StringBuilder();
		result.append(calendar.title.replace(";", ",") + ";");
		result.append((calendar.hasReminders() ? "1" : "0") + ";");
		for (int i = 0; i < calendar.getReminderOffsets().size(); i++) {
			result.append("" + calendar.getReminderOffsets().get(i));
			if (i + 1 < calendar.getReminderOffsets().size()) result.append(",");
		}
		result.append(";" + calendar.rules.size() + ";");
		for (Rule rule : calendar.rules) {
			result.append(rule.hour + ";");
			result.append(rule.minute + ";");
			if (rule.getStartDate() != null) {
				result.append(rule.getStartDate().getYear() + ";");
				result.append(rule.getStartDate().getMonth() + ";");
				result.append(rule.getStartDate().getDayOfMonth() + ";");
			} else {
				// Writes three empty fields, which parseCalendar recognises by the empty first
				// field before skipping all three.
				result.append(";;;");
			}
			if (rule.getEndDate() != null) {
				result.append(rule.getEndDate().getYear() + ";");
				result.append(rule.getEndDate().getMonth() + ";");
				result.append(rule.getEndDate().getDayOfMonth() + ";");
			} else {
				result.append(";;;");
			}
			if (rule instanceof OnceRule) {
				result.append("O;");
				OnceRule r = (OnceRule)rule;
				result.append(r.getDate().getYear() + ";");
				result.append(r.getDate().getMonth() + ";");
				result.append(r.getDate().getDayOfMonth() + ";");
				// The flag field is always written as 0; parseCalendar only steps past it.
				result.append("0;");
			} else if (rule instanceof DailyRule) {
				result.append("D;");
				DailyRule r = (DailyRule)rule;
				result.append(r.getDayStep() + ";");
			} else if (rule instanceof WeeklyRule) {
				result.append("W;");
				WeeklyRule r = (WeeklyRule)rule;
				result.append(r.getWeekInterval() + ";");
				for (int d = 0; d < 7; d++) {
					result.append((r.isDayActive(d) ? "1" : "0") + ";");
				}
			} else if (rule instanceof MonthlyRule) {
				result.append("M;");
				MonthlyRule r = (MonthlyRule)rule;
				if (r.isModeDayOfMonth()) result.append("D");
				else if (r.isModeWeekday()) result.append("W");
				else if (r.isModeLastDay()) result.append("L");
				result.append(";");
				result.append(r.getDayOfMonth() + ";");
				result.append(r.getWeekday() + ";");
				result.append(r.getOrdinal() + ";");
				for (int m = 0; m < 12; m++) {
					result.append((r.isMonthActive(m) ? "1" : "0") + ";");
				}
			} else if (rule instanceof YearlyScheduling) {
				result.append("Y;");
				YearlyScheduling r = (YearlyScheduling)rule;
				result.append(r.getInterval() + ";");
			}
		}
		// From here on, the order must match the trailing reads in parseCalendar: sound, color,
		// active, skip holidays, durations, icon, note, enabled, ringtone, excluded dates,
		// attendees, offset, occurrence and visibility.
		result.append((calendar.soundUri == null ? "" : calendar.soundUri.toString()) + ";");
		result.append(calendar.colorIndex + ";");
		result.append((calendar.active ? "1" : "0") + ";");
		result.append((calendar.skipHolidays ? "1" : "0") + ";");
		for (int i = 0; i < calendar.rules.size(); i++) {
			result.append(calendar.rules.get(i).durationMinutes + "");
			if (i + 1 < calendar.rules.size()) result.append(",");
		}
		result.append(";");
		result.append(calendar.iconIndex + ";");
		// Writing newlines as "/n" and semicolons as commas keeps the note in one field; parsing
		// restores only the newlines.
		result.append(calendar.note.replace("\n", "/n").replace(";", ",") + ";");
		result.append((calendar.enabled ? "1" : "0") + ";");
		result.append((calendar.ringtoneUri == null ? "" : calendar.ringtoneUri.toString()) + ";");
		for (Rule r : calendar.rules) {
			// Each date gets a trailing comma and each rule a backslash, so the dates of rule k
			// form the k-th backslash-separated group.
			for (CalendarDate regularDate : r.excludedDates) {
				result.append(regularDate.getYear() + "-" + regularDate.getMonth() + "-" + regularDate.getDayOfMonth() + ",");
			}
			if (calendar.rules.indexOf(r) < calendar.rules.size()) result.append("\\");
		}
		result.append(";");
		for (Attendee event : calendar.attendees) {
			// Commas in the name become spaces and backslashes become slashes, so the name cannot
			// split the entry; a null contact id is written as an empty piece.
			result.append((event.contactId == null ? "" : event.contactId) + "\\" + event.name.replace(",", " ").replace("\\", "/") + "\\" + event.email + ",");
		}
		result.append(";" + calendar.offsetMinutes);
		result.append(";" + formatLocation(calendar.getCachedOccurrence()));
		result.append(";" + (calendar.visible ? "1" : "0"));
		result.append(";");
		return result.toString();
	}



	/**
	 * Reverses formatEvent and returns null for three or fewer fields. The title is a single
	 * field, and every later field is optional but parsed as an integer, so an empty field before
	 * the last one present throws NumberFormatException.
	 */
	public static RangeEvent parseSettings(String contentStr) {
		RangeEvent result = null;
		String[] settings = contentStr.split(Pattern.quote(";"));
		if (settings.length > 3) {
			result = new RangeEvent();
			int i = 0;
			result.title = settings[i++];
			result.birthYear = Integer.valueOf(settings[i++]);
			result.birthMonth = Integer.valueOf(settings[i++]);
			result.birthDay = Integer.valueOf(settings[i++]);
			if (settings.length > i) {
				result.visible = Integer.valueOf(settings[i++]).equals(1);
			}
			if (settings.length > i) {
				result.isRange = Integer.valueOf(settings[i++]).equals(1);
			}
			if (settings.length > i) {
				result.endYear = Integer.valueOf(settings[i++]);
			}
			if (settings.length > i) {
				result.endMonth = Integer.valueOf(settings[i++]);
			}
			if (settings.length > i) {
				result.endDay = Integer.valueOf(settings[i++]);
			}
			if (settings.length > i) {
				result.colorIndex = Integer.valueOf(settings[i++]);
			}
			if (settings.length > i) {
				result.daysBefore = Integer.valueOf(settings[i++]);
			}
		}
		return result;
	}

	/**
	 * Splits "date,index" and returns null for null input or fewer than two parts. The Occurrence
	 * is built even when parseDate returns null for the date part.
	 */
	private static Occurrence parseLocation(String locationLine) {
		if (locationLine == null) return null;
		String[] parts = locationLine.split(Pattern.quote(","));
		if (parts.length < 2) return null;
		return new Occurrence(parseDate(parts[0], "."), Integer.parseInt(parts[1]));
	}

}
