/*
 * Sends all stored schedules as one message when its export button is clicked. Each one is encoded
 * by CalendarCodec.formatCalendar, tagged schedule~ and ended with |, and nothing is sent while
 * the fragment has no view.
 */
package de.brilefen.endlesscalendar.gui.bluetooth;

import android.view.View;

import de.brilefen.endlesscalendar.settings.CalendarCodec;
import de.brilefen.endlesscalendar.settings.CalendarStore;
import de.brilefen.endlesscalendar.schedule.model.Schedule;

class ScheduleExportClickListener implements View.OnClickListener {

	final BluetoothFragment fragment;
	
	ScheduleExportClickListener(BluetoothFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View v) {
		if (this.fragment.getView() == null)
			return;

		StringBuilder sb = new StringBuilder();
		for (Schedule date : CalendarStore.getInstance(this.fragment.activity).getDates()) {
			// Null entries in the store's date list are skipped rather than encoded.
			if (date == null)
				continue;
			sb.append("schedule~" + CalendarCodec.formatCalendar(date) + "|"); }
		this.fragment.sendMessage(sb.toString());
	}

}
