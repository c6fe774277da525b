package de.brilefen.endlesscalendar.gui.bluetooth;

import android.view.View;

import de.brilefen.endlesscalendar.settings.CalendarCodec;
import de.brilefen.endlesscalendar.settings.CalendarStore;
import de.brilefen.endlesscalendar.util.model.birthday.Birthday;

class BirthdayExportClickListener implements View.OnClickListener {

	final BluetoothFragment fragment;
	
	BirthdayExportClickListener(BluetoothFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View v) {
		if (this.fragment.getView() == null)
			return;
		
		// Each birthday becomes "birthday~<encoded>|", so two give "birthday~A|birthday~B|". An
		// empty list yields "", which is not sent.
		StringBuilder sb = new StringBuilder();
		for (Birthday event : CalendarStore.getInstance(this.fragment.context).getBirthdays())
			sb.append("birthday~" + CalendarCodec.formatEvent(event) + "|");
		this.fragment.sendMessage(sb.toString());
	}

}
