/*
 * Dialog fragment that shows a draggable clock and a text readout of the time. It keeps the
 * TimePicker and context in static fields set by setPicker, so setPicker must run before the
 * dialog is built, and onDestroy clears them again. The clock view reports each drag through
 * onTimeChanged, which copies the time into the picker and rewrites the readout.
 */
package de.brilefen.endlesscalendar.gui.dialog.timepicker;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import de.brilefen.endlesscalendar.R;
import de.brilefen.endlesscalendar.util.LocaleUtils;

public class TimePickerDialog extends DialogFragment implements TimeChangedListener {
	
	static TimePicker picker;
	static Context context;
	
	String label;
	
	TimerView timerView;
	TextView hourView;
	TextView minuteView;
	Button okButton;
	Button cancelButton;
	
	
	/**
	 * In a 12-hour locale, picker.hour 0 shows as "am 12", 12 as "pm 12", 15 as "pm 3" and 7 as
	 * "am 7". Minutes are zero-padded, so 5 shows as "05".
	 */
	private void updateTimeText() {
		if (LocaleUtils.isAmPmFormat(context)) {
			if (picker.hour == 0) {
				hourView.setText("am " + "12");
			} else if (picker.hour == 12) {
				hourView.setText("pm " + picker.hour);
			} else if (picker.hour > 12) {
				hourView.setText("pm " + (picker.hour - 12));
			} else {
				hourView.setText("am " + picker.hour);
			}	
		} else {
			hourView.setText(picker.hour + "");
		}
		
		minuteView.setText(((picker.minute < 10) ? "0" : "") + picker.minute);
	}

	@Override
	public void onTimeChanged() {
		picker.hour = timerView.hour;
		picker.minute = timerView.minute;
		updateTimeText();
	}
	
	public void setPicker(Context context, TimePicker picker) {
		TimePickerDialog.context = context;
		TimePickerDialog.picker = picker;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		context = null;
		picker = null;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedState) {
		Dialog dialog = new Dialog(context);
		dialog.setCancelable(true);
		
		dialog.setContentView(R.layout.time_picker_dialog);
		dialog.getWindow().setFlags(
			WindowManager.LayoutParams.FLAG_FULLSCREEN, 
			WindowManager.LayoutParams.FLAG_FULLSCREEN
		);
	    dialog.setTitle(R.string.time);
	    
	    hourView = (TextView) dialog.findViewById(R.id.tvHour);
	    minuteView = (TextView) dialog.findViewById(R.id.tvMinute);
	    // The text views must be looked up before this call, because it writes into them.
	    updateTimeText();

	    timerView = (TimerView) dialog.findViewById(R.id.timerView);
	    timerView.setListener(this);

	    // Seeds the clock hands with the picker's starting time.
	    timerView.hour =  picker.hour;
	    timerView.minute = picker.minute;
	    
	    okButton = (Button) dialog.findViewById(R.id.btnOK);
	    okButton.setText(R.string.ok);
	    okButton.setOnClickListener(new OkClickListener(this));
	    
	    cancelButton = (Button) dialog.findViewById(R.id.btnCancel);
	    cancelButton.setText(R.string.cancel);
	    cancelButton.setOnClickListener(new CancelClickListener(this));
	    
		dialog.show();
	    
	    return dialog;
	}


}
