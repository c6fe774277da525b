/*
 * Shared regex fragments that DateTextMatcher concatenates into full patterns; quantifier fields
 * such as oneOrMore apply to whichever fragment precedes them.
 */
package de.brilefen.endlesscalendar.service.clipboard;

public class RegexPatterns {
    public static String dotPattern = "\\.";
    public static String slashPattern = "\\/";
    public static String whitespace = "\\s";
    public static String colonPattern = "\\:";
    public static String digit = "\\d";
    public static String wordChar = "\\w";
    public static String caseInsensitive = "(?i)";
    public static String zeroOrMore = "*";
    public static String optional = "?";
    public static String oneOrMore = "+";
    /**
     * The boundaries consume the whitespace they match, so it becomes part of each result; the
     * start or end of the text also counts as a boundary.
     */
    public static String leadingBoundary = "((\\s+)|^)";
    public static String trailingBoundary = "((\\s+)|$)";
    /**
     * Accepts 0 to 29 with an optional leading 0, 1 or 2, or else 30 and 31. twoDigitDay and
     * hour12 accept only 0 to 12.
     */
    public static String dayOfMonth = "((([0-2]?)(\\d))|([3]([01])))";
    public static String ordinalDay = "(([0-2]?(\\d)(th)?)|([3]([01])(th)?)|1st|2nd|3rd)";
    public static String twoDigitDay = "((([0]?)(\\d))|([1]([0-2])))";
    public static String word = "(\\w+)";
    public static String threeLetters = "(\\w{3})";
    public static String yearDigits = "(\\d{2,4})";
    public static String hour12 = "((([0]?)(\\d))|(([1])([0-2])))";
    public static String hour24 = "((([0-1]?)(\\d))|(([2])([0-3])))";
    public static String minuteDigits = "([0-5](\\d))";
}
