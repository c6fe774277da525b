/*
 * Serializes every stored birthday into one message and passes it to the fragment for sending when
 * the export button is clicked. Each entry is encoded by CalendarCodec.formatBase, prefixed with
 * birthday~ and ended by |.
 */
package de.brilefen.endlesscalendar.gui.bluetooth;

import android.view.View;

import de.brilefen.endlesscalendar.settings.CalendarCodec;
import de.brilefen.endlesscalendar.settings.CalendarStore;
import de.brilefen.endlesscalendar.event.base.Event;

class BirthdayExportClickListener implements View.OnClickListener {

	final BluetoothFragment fragment;
	
	BirthdayExportClickListener(BluetoothFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View v) {
		// Nothing is built or sent while the fragment has no view.
		if (this.fragment.getView() == null)
			return;
		
		StringBuilder sb = new StringBuilder();
		for (Event event : CalendarStore.getInstance(this.fragment.activity).getBirthdays())
			sb.append("birthday~" + CalendarCodec.formatBase(event) + "|");
		this.fragment.sendMessage(sb.toString());
	}

}
