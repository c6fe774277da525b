/*
 * Sends every stored custom date in one message when its export button is clicked. Each one is
 * encoded by CalendarCodec.formatEvent, prefixed with customdate~ and ended by |.
 */
package de.brilefen.endlesscalendar.gui.bluetooth;

import android.view.View;

import de.brilefen.endlesscalendar.settings.CalendarCodec;
import de.brilefen.endlesscalendar.settings.CalendarStore;
import de.brilefen.endlesscalendar.event.range.RangeEvent;

class CustomDateExportClickListener implements View.OnClickListener {

	final BluetoothFragment fragment;
	
	CustomDateExportClickListener(BluetoothFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View v) {
		if (this.fragment.getView() == null)
			return;
		
		StringBuilder sb = new StringBuilder();
		// With no custom dates the message is empty, and sendMessage writes nothing.
		for (RangeEvent event : CalendarStore.getInstance(this.fragment.activity).getCustomDates())
			sb.append("customdate~" + CalendarCodec.formatEvent(event) + "|");
		this.fragment.sendMessage(sb.toString());
	}

}
