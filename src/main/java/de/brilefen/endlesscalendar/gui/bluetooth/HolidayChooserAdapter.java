/*
 * Backs a holiday list with six parallel lists in which one index describes one holiday. Each row
 * shows a notify icon, a title and a date in red when highlighted, and a checkbox. The checkbox
 * reads and writes CalendarStore's enabled flag for that holiday's type and country. saveSelection
 * sets the flag for every item at once.
 */
package de.brilefen.endlesscalendar.gui.bluetooth;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.brilefen.endlesscalendar.R;
import de.brilefen.endlesscalendar.settings.AppSettings;
import de.brilefen.endlesscalendar.settings.CalendarStore;

import java.util.ArrayList;
import java.util.List;

public class HolidayChooserAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener {
	Activity activity;
	LayoutInflater inflater;

	/**
	 * addItem appends to all six lists together, so they always have equal length and getCount can
	 * use titles alone.
	 */
	List<String> titles = new ArrayList<String>();
	List<String> dates = new ArrayList<String>();
	List<Boolean> highlighted = new ArrayList<Boolean>();
	List<Boolean> notifyFlags = new ArrayList<Boolean>();
	List<String> countries = new ArrayList<String>();
	List<String> types = new ArrayList<String>();

	public HolidayChooserAdapter(Activity act) {
		this.activity = act;
		this.inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void saveSelection(Boolean selected) {
		for (int i = 0; i < titles.size(); i++) {
			// Writes the same value for every item, whatever its earlier state.
			CalendarStore.getInstance(this.activity).putHolidayEnabled(types.get(i), countries.get(i), selected);
		}

		// Makes the visible rows re-read their checkbox state from the store.
		notifyDataSetChanged();
	}

	public void addItem(String type, String country, String title, Boolean highlight, Boolean showNotify, String date) {
		this.types.add(type);
		this.countries.add(country);
		this.titles.add(title);
		this.highlighted.add(highlight);
		this.notifyFlags.add(showNotify);
		this.dates.add(date);
	}

	@Override
	public int getCount() {
		return titles.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout view = (LinearLayout) convertView;

		if (view == null) {
			// A recycled row is reused as is; only a missing one is inflated.
			view = (LinearLayout) this.inflater.inflate(R.layout.holiday_chooser_item, parent, false);
		}

		((ImageView)view.findViewById(R.id.notify)).setVisibility(notifyFlags.get(position) ? View.VISIBLE : View.INVISIBLE);
		
		TextView name = (TextView) view.findViewById(R.id.text);
		name.setText(titles.get(position));
		// Text that is not highlighted follows the theme: white on the black theme, black
		// otherwise.
		name.setTextColor(highlighted.get(position) ? Color.RED : (AppSettings.isBlackTheme(activity) ? Color.WHITE : Color.BLACK));

		TextView date = (TextView) view.findViewById(R.id.date);
		date.setText(dates.get(position));
		date.setTextColor(highlighted.get(position) ? Color.RED : (AppSettings.isBlackTheme(activity) ? Color.WHITE : Color.BLACK));

		// Init the checkbox (disable listener to prevent triggering)
		CheckBox box = (CheckBox) view.findViewById(R.id.choosen);
		// The checked state comes from the store, not from a field, so writes from saveSelection
		// and from toggles both appear here.
		boolean checked = CalendarStore.getInstance(this.activity).isHolidayEnabled(types.get(position), countries.get(position));
		// On a recycled row the old listener and old tag would otherwise fire during setChecked.
		// They would write this row's state to the holiday at the previous position.
		box.setOnCheckedChangeListener(null);
		box.setChecked(checked);
		// The tag carries the position to onCheckedChanged.
		box.setTag(position);
		box.setOnCheckedChangeListener(this);

		return view;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// A user toggle is written to the store right away for the holiday at the tagged position.
		int pos = ((Integer) buttonView.getTag()).intValue();
		CalendarStore.getInstance(this.activity).putHolidayEnabled(types.get(pos), countries.get(pos), isChecked);
	}
}
