/*
 * Draws text wrapped inside a box and ends it with an ellipsis when it does not fit the box's
 * height. drawEllipsizedText works out from the font's line height how many lines fit. It asks
 * findLineBreak for each line in turn, starting where the previous line stopped, and trims the
 * last allowed line until the text plus dots fits the width.
 */
package de.brilefen.endlesscalendar.gui.view.text;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class TextLayout {

    /**
     * Line height from the font metrics: descent minus ascent (ascent is negative) plus leading.
     */
    public static int getLineHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return (int) (fm.descent - fm.ascent + fm.leading);
    }

    /**
     * Measures the tight bounds of the drawn glyphs rather than the advance width.
     */
    public static int getTextWidth(Paint paint, String text) {
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        return bounds.width();
    }

    /**
     * Adds characters from pos until the width is exceeded, then breaks after the last space, or
     * before the overflowing character if there was no space. A newline ends the line at once and
     * is skipped. On the last line spaces are not break points, so the line fills up and the
     * caller trims it. For example, in "ab cd" where "ab c" overflows, the result has end 2 (the
     * space) and next 3.
     */
    private static LineRange findLineBreak(String s, int pos, Paint paint, int width, boolean lastLine) {
        StringBuilder line = new StringBuilder();
        int lastSpace = -1;
        for (int i = pos; i < s.length(); i++) {
            String c = s.substring(i, i + 1);
            if (c.equals(" ") && !lastLine) {
                line.append(c);
                lastSpace = i;
            } else if (c.equals("\n")) {
                return new LineRange(pos, i - 1, i + 1);
            } else {
                line.append(c);
                int w = getTextWidth(paint, line.toString());
                if (w > width) {
                    if (lastSpace >= 0) {
                        return new LineRange(pos, lastSpace, lastSpace + 1);
                    } else {
                        return new LineRange(pos, i - 1, i);
                    }
                }
            }
        }
        // Reaching the end of the string returns the rest of it as the line.
        return new LineRange(pos, s.length() - 1, s.length());
    }

    /**
     * Draws one line at a time, starting one line height below startY because drawText takes a
     * baseline. The loop always runs at least once: when the box is shorter than one line, lines
     * is 0, line never equals it, and one line is drawn without dots.
     */
    public static void drawEllipsizedText(Canvas canvas, String text, int startX, int endX, int startY, int endY, Paint paint) {
        int width = endX - startX;

        int lineHeight = getLineHeight(paint);
        // For example, a 50px box with 16px lines fits 3 lines.
        int lines = (int) Math.floor((endY - startY) / (float) lineHeight);

        int lineStart = 0;
        int line = 0;
        int y = startY + lineHeight;
        do {
            boolean lastLine = (++line == lines);
            LineRange lineRange = findLineBreak(text, lineStart, paint, width, lastLine);
            String lineString = text.substring(lineRange.start, lineRange.end + 1);

            if (line == lines) {
                // Dots are added only if text remains after this line; characters are then removed
                // one at a time until the line plus dots fits.
                if (lineRange.next < text.length()) {
                    String ellipsizedString = lineString + "...";
                    while (getTextWidth(paint, ellipsizedString) > width && lineString.length() > 0) {
                        lineString = lineString.substring(0, lineString.length() - 1);
                        ellipsizedString = lineString + "...";
                    }
                    lineString = ellipsizedString;
                }
            }

            canvas.drawText(lineString, startX, y, paint);
            y += lineHeight;
            lineStart = lineRange.next;
        } while (line < lines && lineStart < text.length());
    }
}
