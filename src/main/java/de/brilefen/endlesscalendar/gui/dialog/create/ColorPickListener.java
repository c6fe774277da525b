package de.brilefen.endlesscalendar.gui.dialog.create;

/**
 * 
 * Callback interface of the create dialog: one method per dialog row
 *
 */
public interface ColorPickListener {

	/** Open the birthday/anniversary editor */
	public void openBirthdayAdd();

	/** Open the custom date editor for a single date */
	public void openCustomStartEditor();

	/** Open the custom date editor for a date range */
	public void openCustomEndEditor();

	/** Add a one-time schedule */
	public void addOnceSchedule();

	/** Add a schedule repeating every n days */
	public void addDailySchedule();

	/** Add a weekly schedule */
	public void addWeeklySchedule();

	/** Add a monthly schedule */
	public void addMonthlySchedule();

	/** Add a yearly schedule */
	public void addYearlySchedule();

	/** Create an entry from the clipboard text */
	public void inputFromClipboard();

	/** Create an entry from typed text */
	public void inputFromText();

	/** Create an entry from speech */
	public void inputFromVoice();
}
