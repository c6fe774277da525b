/*
 * Builds regular expressions for many date and time shapes by concatenating the fragments in
 * RegexPatterns with caller-supplied keywords or separators. Each finder returns the first
 * matching substring of the text, or null. Every finder goes through matchFirst, which returns the
 * whole match, so results carry any whitespace the leading and trailing boundaries consumed. The
 * finders share no state; several shapes overlap, so the order in which a caller tries them
 * decides how ambiguous text is read.
 */
package de.brilefen.endlesscalendar.service.clipboard;

import android.content.Context;

import de.brilefen.endlesscalendar.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DateTextMatcher {

    /**
     * Matches an hour from 0 to 23, optional whitespace, then the string resource regex_oclock,
     * ending at whitespace or the text end. The resource is spliced in as raw regex and matched
     * case-insensitively; the hour admits 0 to 19 with an optional leading 0 or 1, or 20 to 23.
     */
    public static String findOClockTime(Context context, String text) {
        String pattern =
                RegexPatterns.leadingBoundary +
                        RegexPatterns.hour24 +
                        RegexPatterns.whitespace +
                        RegexPatterns.zeroOrMore +
                        RegexPatterns.caseInsensitive +
                        "(" + context.getString(R.string.regex_oclock) + ")" +
                        RegexPatterns.trailingBoundary;
        return matchFirst(text, pattern);
    }

    /**
     * Matches three slash-separated numbers: 0 to 12 with an optional leading zero, then 0 to 31,
     * then a year of 2 to 4 digits. A first number of 13 fails: one branch takes '1' and then
     * meets '3' instead of '/', and the other branch accepts only 10 to 12.
     */
    public static String findTimeRange(String text) {
        String pattern =
                RegexPatterns.leadingBoundary +
                        RegexPatterns.twoDigitDay +
                        RegexPatterns.slashPattern +
                        RegexPatterns.dayOfMonth +
                        RegexPatterns.slashPattern +
                        RegexPatterns.yearDigits +
                        RegexPatterns.trailingBoundary;
        return matchFirst(text, pattern);
    }

    /**
     * Matches digits, exactly one whitespace character and key, case-insensitive. There is no
     * trailing boundary, so key may be followed by more letters: with key 'day', 'in 3 days'
     * yields ' 3 day' without the 's'.
     */
    public static String findDateWithNumber(String text, String key) {
        String pattern =
                RegexPatterns.leadingBoundary +
                        RegexPatterns.digit +
                        RegexPatterns.oneOrMore +
                        RegexPatterns.whitespace +
                        RegexPatterns.caseInsensitive + "(" + key + ")";
        return matchFirst(text, pattern);
    }

    /**
     * Matches two day.month.year dates joined by first or second, with optional spaces around the
     * joiner. The backslash placed before first makes its leading character literal, so a
     * separator like '-' works; second is spliced in unescaped. Days accept 0 to 31 and months 0
     * to 12.
     */
    public static String findDateRange(String text, String first, String second) {
        String pattern =
                RegexPatterns.leadingBoundary +
                        RegexPatterns.dayOfMonth +
                        RegexPatterns.dotPattern +
                        RegexPatterns.twoDigitDay +
                        RegexPatterns.dotPattern +
                        RegexPatterns.yearDigits +
                        RegexPatterns.whitespace +
                        RegexPatterns.zeroOrMore +
                        RegexPatterns.caseInsensitive + "((\\" + first + ")|(" + second + "))" +
                        RegexPatterns.whitespace +
                        RegexPatterns.zeroOrMore +
                        RegexPatterns.dayOfMonth +
                        RegexPatterns.dotPattern +
                        RegexPatterns.twoDigitDay +
                        RegexPatterns.dotPattern +
                        RegexPatterns.yearDigits +
                        RegexPatterns.trailingBoundary;

        return matchFirst(text, pattern);
    }

    /**
     * Matches key, one or more whitespace characters, then any one of options, ending at
     * whitespace or the text end. With key 'next' and options {'week','month'}, 'see you next
     * Week' yields ' next Week', because the (?i) before key also covers the options. An
     * all-whitespace match is reported as null.
     */
    public static String findDateWithOptions(String text, String key, String[] options) {
        StringBuilder builder = new StringBuilder();
        builder.append(RegexPatterns.leadingBoundary);
        builder.append(RegexPatterns.caseInsensitive + "(" + key + ")");
        builder.append(RegexPatterns.whitespace);
        builder.append(RegexPatterns.oneOrMore);
        builder.append("(");
        int index = 0;
        for (String regex : options) {
            // The pre-increment puts '|' after every option except the last, so {'a','b'} becomes
            // '(a)|(b)'. An empty array leaves '()', which matches the empty string.
            builder.append("(" + regex + ")" + (++index < options.length ? "|" : ""));
        }
        builder.append(")");
        builder.append(RegexPatterns.trailingBoundary);

        String result = matchFirst(text, builder.toString());
        if (result != null && result.trim().length() == 0) {
            result = null;
        }
        return result;
    }

    /**
     * Matches one of options, whitespace, text2, whitespace, then again one of options, all
     * case-insensitive; the second option need not equal the first. With options {'mon','fri'} and
     * text2 'or', 'Mon or Fri' matches. text2 and every option are raw regex.
     */
    public static String findWordsAround(String text, String[] options, String text2) {
        StringBuilder builder = new StringBuilder();
        builder.append(RegexPatterns.leadingBoundary);
        builder.append(RegexPatterns.caseInsensitive + "(");
        int index = 0;
        for (String regex : options) {
            builder.append("(" + regex + ")" + (++index < options.length ? "|" : ""));
        }
        builder.append(")");
        builder.append(RegexPatterns.whitespace);
        builder.append(RegexPatterns.oneOrMore);
        builder.append("(" + text2 + ")");
        builder.append(RegexPatterns.whitespace);
        builder.append(RegexPatterns.oneOrMore);
        builder.append("(");
        int index2 = 0;
        for (String regex : options) {
            builder.append("(" + regex + ")" + (++index2 < options.length ? "|" : ""));
        }
        builder.append(")");
        builder.append(RegexPatterns.trailingBoundary);

        String result = matchFirst(text, builder.toString());
        if (result != null && result.trim().length() == 0) {
            result = null;
        }
        return result;
    }

    /**
     * Matches a word containing a fragment from options, then exactly one whitespace character (no
     * quantifier is appended here), then one of phrase_options. The match is case-insensitive and
     * ends at whitespace or the text end.
     */
    public static String findPhraseMatch(String text, String[] options, String[] phrase_options) {
        StringBuilder builder = new StringBuilder();
        builder.append(RegexPatterns.leadingBoundary);
        builder.append(RegexPatterns.caseInsensitive + "(");
        int index = 0;
        for (String regex : options) {
            // Commas become alternation padded with word characters, so option 'a,b' ends up as
            // the group '((\w)*(a)(\w)*|(\w)*(b)(\w)*)', and either fragment may sit inside a
            // longer word.
            regex = regex.replace(",", ")(\\w)*|(\\w)*(");
            builder.append("((\\w)*(" + regex + ")(\\w)*)" + (++index < options.length ? "|" : ""));
        }
        builder.append(")");
        builder.append(RegexPatterns.whitespace);
        builder.append("(");
        index = 0;
        for (String regex : phrase_options) {
            builder.append("(" + regex + ")" + (++index < phrase_options.length ? "|" : ""));
        }
        builder.append(")");
        builder.append(RegexPatterns.trailingBoundary);

        String result = matchFirst(text, builder.toString());
        if (result != null && result.trim().length() == 0) {
            result = null;
        }
        return result;
    }

    /**
     * Matches a word, whitespace, an ordinal day, whitespace and a 2-to-4 digit year. The ordinal
     * day is 0 to 31 with an optional 'th', or 1st, 2nd or 3rd. The word is \w+, so digits qualify
     * as well as letters.
     */
    public static String findDayAndYear(String text) {
        String pattern =
                RegexPatterns.leadingBoundary +
                        RegexPatterns.caseInsensitive +
                        RegexPatterns.word +
                        RegexPatterns.whitespace +
                        RegexPatterns.oneOrMore +
                        RegexPatterns.ordinalDay +
                        RegexPatterns.whitespace +
                        RegexPatterns.oneOrMore +
                        RegexPatterns.yearDigits +
                        RegexPatterns.trailingBoundary;
        return matchFirst(text, pattern);
    }

    /**
     * Matches digits followed directly, with no space, by one of the comma-separated parts of key,
     * case-insensitive. With key 'st,nd,rd,th' the group becomes '((st)|(nd)|(rd)|(th))', and 'the
     * 22nd' yields ' 22nd'. A key without commas gives a single alternative.
     */
    public static String findAlternatives(String text, String key) {
        StringBuilder builder = new StringBuilder();
        builder.append(RegexPatterns.leadingBoundary);
        builder.append(RegexPatterns.digit);
        builder.append(RegexPatterns.oneOrMore);
        builder.append(RegexPatterns.caseInsensitive + "(");
        String[] options = key.split(",");
        int index = 0;
        for (String regex : options) {
            builder.append("(" + regex + ")" + (++index < options.length ? "|" : ""));
        }
        builder.append(")");
        builder.append(RegexPatterns.trailingBoundary);

        return matchFirst(text, builder.toString());
    }

    /**
     * Same shape as findDateRange without years: two day.month. forms, each keeping its trailing
     * dot, joined by first or second. For '8.1. - 7.10.' with first '-', the second month first
     * tries '1' and fails on the '0'. Backtracking then reaches the 10-to-12 branch, which matches
     * '10'.
     */
    public static String findDateSurrounded(String text, String first, String second) {
        String pattern =
                RegexPatterns.leadingBoundary +
                        RegexPatterns.dayOfMonth +
                        RegexPatterns.dotPattern +
                        RegexPatterns.twoDigitDay +
                        RegexPatterns.dotPattern +
                        RegexPatterns.whitespace +
                        RegexPatterns.zeroOrMore +
                        RegexPatterns.caseInsensitive + "((\\" + first + ")|(" + second + "))" +
                        RegexPatterns.whitespace +
                        RegexPatterns.zeroOrMore +
                        RegexPatterns.dayOfMonth +
                        RegexPatterns.dotPattern +
                        RegexPatterns.twoDigitDay +
                        RegexPatterns.dotPattern +
                        RegexPatterns.trailingBoundary;

        return matchFirst(text, pattern);
    }

    /**
     * Accepts word-then-ordinal or ordinal-then-word with whitespace between, such as 'May 3rd' or
     * '3rd May'. The word-first branch is tried first; for '3rd May' it fails because 'May' is no
     * ordinal, and the engine moves on to the second branch.
     */
    public static String findSwappedWords(String text) {
        String pattern =
                RegexPatterns.leadingBoundary +
                        RegexPatterns.caseInsensitive +
                        "((" + RegexPatterns.word + RegexPatterns.whitespace + RegexPatterns.oneOrMore + RegexPatterns.ordinalDay + ")|" +
                        "(" + RegexPatterns.ordinalDay + RegexPatterns.whitespace + RegexPatterns.oneOrMore + RegexPatterns.word + "))" +
                        RegexPatterns.trailingBoundary;

        return matchFirst(text, pattern);
    }

    /**
     * Compiles the pattern on every call and uses find, so the match may start anywhere in text;
     * group 0 is the whole match, boundary whitespace included. Keys and options are spliced in
     * unquoted, so a malformed one makes Pattern.compile throw PatternSyntaxException. DOTALL only
     * changes what unescaped dots match.
     */
    private static String matchFirst(String text, String pattern) {
        Matcher m = Pattern.compile(pattern, Pattern.DOTALL).matcher(text);
        if (m.find())
            return m.group(0);
        return null;
    }

    /**
     * Slash form of findDateRange: two groups of 0-to-12, 0-to-31 and a 2-to-4 digit year, joined
     * by first or second, with optional spaces around the joiner.
     */
    public static String findDateSpan(String text, String first, String second) {
        String pattern =
                RegexPatterns.leadingBoundary +
                        RegexPatterns.twoDigitDay +
                        RegexPatterns.slashPattern +
                        RegexPatterns.dayOfMonth +
                        RegexPatterns.slashPattern +
                        RegexPatterns.yearDigits +
                        RegexPatterns.whitespace +
                        RegexPatterns.zeroOrMore +
                        RegexPatterns.caseInsensitive + "((\\" + first + ")|(" + second + "))" +
                        RegexPatterns.whitespace +
                        RegexPatterns.zeroOrMore +
                        RegexPatterns.twoDigitDay +
                        RegexPatterns.slashPattern +
                        RegexPatterns.dayOfMonth +
                        RegexPatterns.slashPattern +
                        RegexPatterns.yearDigits +
                        RegexPatterns.trailingBoundary;

        return matchFirst(text, pattern);
    }

    // e.g., Jan. 26
    public static String findMonthName(String text) {
        // threeLetters is exactly three word characters and must follow whitespace or the text
        // start, so a four-letter 'Sept. 5' fails. The dot is optional, but at least one
        // whitespace character must precede the ordinal day.
        String pattern =
                RegexPatterns.leadingBoundary +
                        RegexPatterns.caseInsensitive +
                        RegexPatterns.threeLetters +
                        RegexPatterns.dotPattern +
                        RegexPatterns.optional +
                        RegexPatterns.whitespace +
                        RegexPatterns.oneOrMore +
                        RegexPatterns.ordinalDay +
                        RegexPatterns.trailingBoundary;

        return matchFirst(text, pattern);
    }

    // e.g., Jan 25 - Feb 25
    public static String findMonthNameSpan(String text, String first, String second) {
        // Each half needs whitespace between its three characters and the day, while spacing
        // around the joiner is optional. Days use dayOfMonth without ordinal suffixes, so 'Jan
        // 25th - Feb 25th' does not match: 'th' stands where the joiner is expected.
        String pattern =
                RegexPatterns.leadingBoundary +
                        RegexPatterns.caseInsensitive +
                        RegexPatterns.threeLetters +
                        RegexPatterns.whitespace +
                        RegexPatterns.oneOrMore +
                        RegexPatterns.dayOfMonth +
                        RegexPatterns.whitespace +
                        RegexPatterns.zeroOrMore +
                        RegexPatterns.caseInsensitive + "((\\" + first + ")|(" + second + "))" +
                        RegexPatterns.whitespace +
                        RegexPatterns.zeroOrMore +
                        RegexPatterns.threeLetters +
                        RegexPatterns.whitespace +
                        RegexPatterns.oneOrMore +
                        RegexPatterns.dayOfMonth +
                        RegexPatterns.trailingBoundary;

        return matchFirst(text, pattern);
    }

    // e.g., 8.1.1986
    public static String findNumericDate(String text) {
        // The year must be 2 to 4 digits followed by whitespace or the text end, so a 5-digit tail
        // fails in every backtracked split. The middle number is limited to 0 to 12.
        String pattern =
                RegexPatterns.leadingBoundary +
                        RegexPatterns.dayOfMonth +
                        RegexPatterns.dotPattern +
                        RegexPatterns.twoDigitDay +
                        RegexPatterns.dotPattern +
                        RegexPatterns.yearDigits +
                        RegexPatterns.trailingBoundary;

        return matchFirst(text, pattern);
    }

    // e.g., 8. Jan 1986 - 7. Oct 1986
    public static String findNumericDateSpan(String text, String first, String second) {
        // Each half is a day, an optional dot, optional spaces, a word, at least one whitespace
        // character and a 2-to-4 digit year. Spaces around the joiner are optional. A numeric
        // middle word also fits, because \w includes digits.
        String pattern =
                RegexPatterns.leadingBoundary +
                        RegexPatterns.caseInsensitive +
                        RegexPatterns.dayOfMonth +
                        RegexPatterns.dotPattern +
                        RegexPatterns.optional +
                        RegexPatterns.whitespace +
                        RegexPatterns.zeroOrMore +
                        RegexPatterns.word +
                        RegexPatterns.whitespace +
                        RegexPatterns.oneOrMore +
                        RegexPatterns.yearDigits +
                        RegexPatterns.whitespace +
                        RegexPatterns.zeroOrMore +
                        RegexPatterns.caseInsensitive + "((\\" + first + ")|(" + second + "))" +
                        RegexPatterns.whitespace +
                        RegexPatterns.zeroOrMore +
                        RegexPatterns.dayOfMonth +
                        RegexPatterns.dotPattern +
                        RegexPatterns.optional +
                        RegexPatterns.whitespace +
                        RegexPatterns.zeroOrMore +
                        RegexPatterns.word +
                        RegexPatterns.whitespace +
                        RegexPatterns.oneOrMore +
                        RegexPatterns.yearDigits +
                        RegexPatterns.trailingBoundary;

        return matchFirst(text, pattern);
    }

    // e.g., 8.1.
    public static String findDayMonth(String text) {
        // Both dots are required and must be followed by whitespace or the text end. A day.month.
        // directly followed by the digits of a year therefore yields no match.
        String pattern =
                RegexPatterns.leadingBoundary +
                        RegexPatterns.dayOfMonth +
                        RegexPatterns.dotPattern +
                        RegexPatterns.twoDigitDay +
                        RegexPatterns.dotPattern +
                        RegexPatterns.trailingBoundary;

        return matchFirst(text, pattern);
    }

    // e.g., 8. Jan - 7. Oct
    public static String findDayMonthSpan(String text, String first, String second) {
        // Each half is a day, an optional dot, optional spaces and a word; spaces around the
        // joiner are optional, so '8. Jan- 7. Oct' also matches.
        String pattern =
                RegexPatterns.leadingBoundary +
                        RegexPatterns.caseInsensitive +
                        RegexPatterns.dayOfMonth +
                        RegexPatterns.dotPattern +
                        RegexPatterns.optional +
                        RegexPatterns.whitespace +
                        RegexPatterns.zeroOrMore +
                        RegexPatterns.word +
                        RegexPatterns.whitespace +
                        RegexPatterns.zeroOrMore +
                        RegexPatterns.caseInsensitive + "((\\" + first + ")|(" + second + "))" +
                        RegexPatterns.whitespace +
                        RegexPatterns.zeroOrMore +
                        RegexPatterns.dayOfMonth +
                        RegexPatterns.dotPattern +
                        RegexPatterns.optional +
                        RegexPatterns.whitespace +
                        RegexPatterns.zeroOrMore +
                        RegexPatterns.word +
                        RegexPatterns.trailingBoundary;

        return matchFirst(text, pattern);
    }


    // e.g., 15.3
    public static String findDayNumber(String text) {
        // The month number must be followed by whitespace or the text end, so a trailing dot
        // blocks it: '15.3' matches but '15.3.' fails, and findDayMonth covers the dotted form.
        String pattern =
                RegexPatterns.leadingBoundary +
                        RegexPatterns.dayOfMonth +
                        RegexPatterns.dotPattern +
                        RegexPatterns.twoDigitDay +
                        RegexPatterns.trailingBoundary;

        return matchFirst(text, pattern);
    }

    // e.g., 15. - 18. April
    public static String findDayNumberSpan(String text, String first, String second) {
        // Only the second day carries a word. Spaces after each dot and around the joiner are
        // optional, so '15.-18.April' matches as well.
        String pattern =
                RegexPatterns.leadingBoundary +
                        RegexPatterns.caseInsensitive +
                        RegexPatterns.dayOfMonth +
                        RegexPatterns.dotPattern +
                        RegexPatterns.optional +
                        RegexPatterns.whitespace +
                        RegexPatterns.zeroOrMore +
                        RegexPatterns.caseInsensitive + "((\\" + first + ")|(" + second + "))" +
                        RegexPatterns.whitespace +
                        RegexPatterns.zeroOrMore +
                        RegexPatterns.dayOfMonth +
                        RegexPatterns.dotPattern +
                        RegexPatterns.optional +
                        RegexPatterns.whitespace +
                        RegexPatterns.zeroOrMore +
                        RegexPatterns.word +
                        RegexPatterns.trailingBoundary;

        return matchFirst(text, pattern);
    }

    // e.g., 7:45
    public static String findClockTime(String text) {
        // Hour 0 to 23 and minutes 00 to 59, separated by ':', '.' or an 'h' with an optional
        // space on each side. Because of (?i), 'H' also counts, so '7 H 45', '7.45' and '19:05'
        // match. '7:5' fails because minutes need two digits.
        String pattern =
                RegexPatterns.leadingBoundary +
                RegexPatterns.hour24 +
                RegexPatterns.caseInsensitive +
                "((" + RegexPatterns.colonPattern +
                ")|(" + RegexPatterns.dotPattern +
                ")|((\\s)?[h](\\s)?))" +
                RegexPatterns.minuteDigits +
                RegexPatterns.trailingBoundary;

        return matchFirst(text, pattern);
    }

    // e.g., March 3rd - April 5th
    public static String findClockTimeSpan(String text, String first, String second) {
        // Each half is a word, whitespace and an ordinal day; spaces around the joiner are
        // optional.
        String pattern =
                RegexPatterns.leadingBoundary +
                        RegexPatterns.caseInsensitive +
                        RegexPatterns.word +
                        RegexPatterns.whitespace +
                        RegexPatterns.oneOrMore +
                        RegexPatterns.ordinalDay +
                        RegexPatterns.whitespace +
                        RegexPatterns.zeroOrMore +
                        RegexPatterns.caseInsensitive + "((\\" + first + ")|(" + second + "))" +
                        RegexPatterns.whitespace +
                        RegexPatterns.zeroOrMore +
                        RegexPatterns.word +
                        RegexPatterns.whitespace +
                        RegexPatterns.oneOrMore +
                        RegexPatterns.ordinalDay +
                        RegexPatterns.trailingBoundary;

        return matchFirst(text, pattern);
    }

    /**
     * Hour 0 to 12 with an optional leading zero, optional spaces, then AM, PM, A.M. or P.M. in
     * any case, e.g. ' 9 pm' or '09PM'. No minutes are allowed; findTwelveHour handles '9:30 pm'.
     */
    public static String findMeridiemTime(String text) {
        String pattern =
                RegexPatterns.leadingBoundary +
                        RegexPatterns.hour12 +
                        RegexPatterns.whitespace +
                        RegexPatterns.zeroOrMore +
                        RegexPatterns.caseInsensitive +
                        "((AM)|(PM)|(A.M.)|(P.M.))" +
                        RegexPatterns.trailingBoundary;
        return matchFirst(text, pattern);
    }

    // e.g., 3rd - 5th May or May 3rd - 5th
    public static String findMeridiemTimeSpan(String text, String first, String second) {
        // One group holds two layouts: ordinal, joiner, ordinal, word; or word, ordinal, joiner,
        // ordinal. Whitespace around the joiner is required here, so '3rd - 5th May' matches but
        // '3rd-5th May' does not.
        String pattern =
                RegexPatterns.leadingBoundary +
                        RegexPatterns.caseInsensitive +
                        "(" +
                        "(" + RegexPatterns.ordinalDay + RegexPatterns.whitespace + RegexPatterns.oneOrMore +
                        RegexPatterns.caseInsensitive + "((\\" + first + ")|(" + second + "))" +
                        RegexPatterns.whitespace + RegexPatterns.oneOrMore +
                        RegexPatterns.ordinalDay + RegexPatterns.whitespace + RegexPatterns.oneOrMore +
                        RegexPatterns.word +
                        ")|(" +
                        RegexPatterns.word + RegexPatterns.whitespace + RegexPatterns.oneOrMore +
                        RegexPatterns.ordinalDay + RegexPatterns.whitespace + RegexPatterns.oneOrMore +
                        RegexPatterns.caseInsensitive + "((\\" + first + ")|(" + second + "))" +
                        RegexPatterns.whitespace + RegexPatterns.oneOrMore +
                        RegexPatterns.ordinalDay +
                        "))" +
                        RegexPatterns.trailingBoundary;
        return matchFirst(text, pattern);
    }

    /**
     * Hour 0 to 12, a colon, minutes 00 to 59, optional spaces, then AM or PM, dotted or not, in
     * any case. '11:30 PM' and '3:05am' match; '3.05 pm' does not, because only ':' is accepted.
     */
    public static String findTwelveHour(String text) {
        String pattern =
                RegexPatterns.leadingBoundary +
                RegexPatterns.hour12 +
                RegexPatterns.colonPattern +
                RegexPatterns.minuteDigits +
                RegexPatterns.whitespace +
                RegexPatterns.zeroOrMore +
                RegexPatterns.caseInsensitive +
                "((AM)|(PM)|(A.M.)|(P.M.))" +
                RegexPatterns.trailingBoundary;
        return matchFirst(text, pattern);
    }

    /**
     * Matches first, one whitespace character, digits, one whitespace character, then second, all
     * case-insensitive, with no trailing boundary; first is not escaped here. With first 'from'
     * and second 'to', 'from 9 to' matches and 'from 9 till' does not.
     */
    public static String findTwelveHourSpan(String text, String first, String second) {
        String pattern =
                RegexPatterns.leadingBoundary +
                RegexPatterns.caseInsensitive +
                "(" + first + ")" +
                RegexPatterns.whitespace +
                RegexPatterns.digit +
                RegexPatterns.oneOrMore +
                RegexPatterns.whitespace +
                "(" + second + ")";
        return matchFirst(text, pattern);
    }

    /**
     * A day, an optional dot, optional spaces, a word and a 2-to-4 digit year. The space before
     * the year is optional as well, so a word running straight into digits can still split by
     * backtracking: 'Jan86' becomes word 'Jan' and year '86'.
     */
    public static String findLeadingWordYear(String text) {
        String pattern =
                RegexPatterns.leadingBoundary +
                        RegexPatterns.dayOfMonth +
                        RegexPatterns.dotPattern +
                        RegexPatterns.optional +
                        RegexPatterns.whitespace +
                        RegexPatterns.zeroOrMore +
                        RegexPatterns.caseInsensitive +
                        RegexPatterns.word +
                        RegexPatterns.whitespace +
                        RegexPatterns.zeroOrMore +
                        RegexPatterns.yearDigits +
                        RegexPatterns.trailingBoundary;

        return matchFirst(text, pattern);
    }

    /**
     * A day, an optional dot, optional spaces, exactly three word characters and an optional dot,
     * then whitespace or the text end. '6. Feb' and '6Feb.' match; '6. February' does not.
     */
    public static String findShortWeekday(String text) {
        String pattern =
                RegexPatterns.leadingBoundary +
                        RegexPatterns.dayOfMonth +
                        RegexPatterns.dotPattern +
                        RegexPatterns.optional +
                        RegexPatterns.whitespace +
                        RegexPatterns.zeroOrMore +
                        RegexPatterns.caseInsensitive +
                        RegexPatterns.threeLetters +
                        RegexPatterns.dotPattern +
                        RegexPatterns.optional +
                        RegexPatterns.trailingBoundary;

        return matchFirst(text, pattern);
    }

    // e.g., 6. Feb 2010
    public static String findWeekdayYear(String text) {
        // Like findShortWeekday, but a 2-to-4 digit year follows the three characters, and the
        // spaces before it are optional.
        String pattern =
                RegexPatterns.leadingBoundary +
                        RegexPatterns.dayOfMonth +
                        RegexPatterns.dotPattern +
                        RegexPatterns.optional +
                        RegexPatterns.whitespace +
                        RegexPatterns.zeroOrMore +
                        RegexPatterns.caseInsensitive +
                        RegexPatterns.threeLetters +
                        RegexPatterns.whitespace +
                        RegexPatterns.zeroOrMore +
                        RegexPatterns.yearDigits +
                        RegexPatterns.trailingBoundary;

        return matchFirst(text, pattern);
    }

    /**
     * A day, an optional dot, optional spaces and a word of any length, such as '6. February' or
     * '6th'.
     */
    public static String findWordAndNumber(String text) {
        String pattern =
                RegexPatterns.leadingBoundary +
                        RegexPatterns.dayOfMonth +
                        RegexPatterns.dotPattern +
                        RegexPatterns.optional +
                        RegexPatterns.whitespace +
                        RegexPatterns.zeroOrMore +
                        RegexPatterns.caseInsensitive +
                        RegexPatterns.word +
                        RegexPatterns.trailingBoundary;

        return matchFirst(text, pattern);
    }

    /**
     * Like findWordAndNumber, followed by at least one whitespace character and a 2-to-4 digit
     * year.
     */
    public static String findWordNumberYear(String text) {
        String pattern =
                RegexPatterns.leadingBoundary +
                        RegexPatterns.dayOfMonth +
                        RegexPatterns.dotPattern +
                        RegexPatterns.optional +
                        RegexPatterns.whitespace +
                        RegexPatterns.zeroOrMore +
                        RegexPatterns.caseInsensitive +
                        RegexPatterns.word +
                        RegexPatterns.whitespace +
                        RegexPatterns.oneOrMore +
                        RegexPatterns.yearDigits +
                        RegexPatterns.trailingBoundary;

        return matchFirst(text, pattern);
    }
}
