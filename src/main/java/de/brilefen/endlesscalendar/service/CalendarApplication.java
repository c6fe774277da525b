/*
 * Passes the application context to WidgetUpdater.updateAll whenever the device configuration
 * changes, such as rotation or locale, after the base class has handled the change.
 */
package de.brilefen.endlesscalendar.service;

import android.app.Application;
import android.content.res.Configuration;

import de.brilefen.endlesscalendar.service.widget.WidgetUpdater;

public class CalendarApplication extends Application {

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        WidgetUpdater.updateAll(getApplicationContext());
    }

}
