package de.brilefen.endlesscalendar.gui.activity.misc;

import android.view.View;

class CalculatorModeTwoListener implements View.OnClickListener {
	final CalculatorActivity calculator;

	CalculatorModeTwoListener(CalculatorActivity activity) {
		this.calculator = activity;
	}

	@Override
	public void onClick(View v) {
		// The shared static mode is set before recalculating, so showSelectedFragment already sees mode 2.
		CalculatorActivity.mode = 2;
		calculator.showSelectedFragment();
	}

}
