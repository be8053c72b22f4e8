/*
 * Shows a date picker dialog for one end of a start/end date range and passes the chosen date to a
 * caller-supplied listener. newInstance stores the range, the tapped view, a format and the
 * listener directly in fields, not in arguments. onCreateDialog then reads them to choose the
 * initial date and the allowed bounds. onDateSet only forwards the result.
 */
package org.dratevel.ksbmobilebank.ui.fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

import org.dratevel.ksbmobilebank.R;

public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

	/**
	 * Bounds of the range; each one both opens the matching picker and limits the other.
	 */
	private Date startDate;
	private Date endDate;
	/**
	 * Only its id is read: date_picker_start picks the start date, and any other id is treated as
	 * the end picker.
	 */
	private TextView currentClickedPicker;
	private DateFormat dateFormat;
	private DatePickerDialog.OnDateSetListener listener;

	public static DatePickerFragment newInstance(Date startDate, Date endDate, TextView currentClickedPicker,
			DateFormat dateFormat, DatePickerDialog.OnDateSetListener listener) {

		DatePickerFragment fragment = new DatePickerFragment();
		fragment.startDate = startDate;
		fragment.endDate = endDate;
		fragment.currentClickedPicker = currentClickedPicker;
		fragment.dateFormat = dateFormat;
		fragment.listener = listener;
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restored by the system after the activity was recreated: the fields set in newInstance
		// are gone, so the dialog closes instead of opening, and the user taps the date again.
		if (listener == null) {
			setShowsDialog(false);
			dismiss();
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The dialog opens at today unless the matching bound is set, in which case it is rebuilt
		// at that date.
		final Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);

		// Create a new instance of DatePickerDialog set to today
		DatePickerDialog dateDialog = new DatePickerDialog(getActivity(), this, year, month, day);

		if (currentClickedPicker.getId() == R.id.date_picker_start) {
			if (startDate != null) {
				c.setTime(startDate);

				year = c.get(Calendar.YEAR);
				month = c.get(Calendar.MONTH);
				day = c.get(Calendar.DAY_OF_MONTH);

				dateDialog = new DatePickerDialog(getActivity(), this, year, month, day);
			}
			DatePicker picker = dateDialog.getDatePicker();
			// The start picker needs endDate to be non-null; it caps the start at the current end.
			// For example, with a range from 1 to 10 March, tapping start opens on 1 March and
			// allows nothing after 10 March.
			picker.setMaxDate(endDate.getTime());
		} else {
			if (endDate != null) {
				c.setTime(endDate);

				year = c.get(Calendar.YEAR);
				month = c.get(Calendar.MONTH);
				day = c.get(Calendar.DAY_OF_MONTH);

				dateDialog = new DatePickerDialog(getActivity(), this, year, month, day);
			}
			DatePicker picker = dateDialog.getDatePicker();
			// The end picker needs startDate to be non-null; it allows dates from the start
			// through today.
			picker.setMaxDate(System.currentTimeMillis());
			picker.setMinDate(startDate.getTime());
		}

		return dateDialog;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		// The view and the zero-based month from the dialog are passed on unchanged.
		listener.onDateSet(view, year, month, day);
	}

}
