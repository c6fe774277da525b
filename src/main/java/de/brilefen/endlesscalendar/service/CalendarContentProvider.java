/*
 * File provider subclass that exposes its content authority as a parsed Uri constant for other
 * code.
 */
package de.brilefen.endlesscalendar.service;

import android.net.Uri;
import android.support.v4.content.FileProvider;

public class CalendarContentProvider extends FileProvider {

    public static final Uri contentUri = Uri.parse("content://de.brilefen.endlesscalendar.service.CalendarContentProvider");

}
