package de.brilefen.endlesscalendar.gui.activity.misc;

import android.view.View;

class CalculatorModeOneListener implements View.OnClickListener {
	final CalculatorActivity calculator;

	CalculatorModeOneListener(CalculatorActivity activity) {
		this.calculator = activity;
	}

	@Override
	public void onClick(View v) {
		// The shared static mode is set before recalculating, so showSelectedFragment already sees mode 1.
		CalculatorActivity.mode = 1;
		calculator.showSelectedFragment();
	}

}
