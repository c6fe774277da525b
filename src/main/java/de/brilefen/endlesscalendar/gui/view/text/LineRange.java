/*
 * One laid-out line: start and end are inclusive indices, and next is where the following line
 * begins.
 */
package de.brilefen.endlesscalendar.gui.view.text;

public class LineRange {
    public int start;
    public int end;
    public int next;

    public LineRange(int start, int end, int next) {
        this.start = start;
        this.end = end;
        this.next = next;
    }
}
