/*
 * A date picker dialog for one end of the balance period. newInstance stores the two dates, the
 * tapped field, a date format and a callback directly in fields. The dialog opens on the current
 * date of the tapped field and limits the choice: the start may not be later than the end date,
 * and the end must lie between the start date and the present. The chosen date goes straight to
 * the callback.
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

public class BalanceDatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener  {
    // Границы выбираемого периода
    private Date startDate;
    private Date endDate;
    private TextView currentClickedPicker;
    private DateFormat dateFormat;
    private DatePickerDialog.OnDateSetListener listener;

    /**
     * Values go into fields rather than into an arguments Bundle, so they exist only on the
     * instance created here.
     */
    public static BalanceDatePickerFragment newInstance(
            Date startDate,
            Date endDate,
            TextView currentClickedPicker,
            DateFormat dateFormat,
            DatePickerDialog.OnDateSetListener listener
    ) {
        BalanceDatePickerFragment b = new BalanceDatePickerFragment();
        b.startDate = startDate;
        b.endDate = endDate;
        b.currentClickedPicker = currentClickedPicker;
        b.dateFormat = dateFormat;
        b.listener = listener;
        return b;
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
        // Use the current date as the default date in the picker
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        // The dialog starts on today's date and is rebuilt when the field's own date is known.
        DatePickerDialog res = new DatePickerDialog(getActivity(), this, year, month, day);

        if (currentClickedPicker.getId() == R.id.balance_date_picker_start) {
            if (startDate != null) {
                c.setTime(startDate);
                year = c.get(Calendar.YEAR);
                month = c.get(Calendar.MONTH);
                day = c.get(Calendar.DAY_OF_MONTH);
                res = new DatePickerDialog(getActivity(), this, year, month, day);
            }
            // The start date cannot be later than the current end date.
            res.getDatePicker().setMaxDate(endDate.getTime());
        } else {
            if (endDate != null) {
                c.setTime(endDate);
                year = c.get(Calendar.YEAR);
                month = c.get(Calendar.MONTH);
                day = c.get(Calendar.DAY_OF_MONTH);
                res = new DatePickerDialog(getActivity(), this, year, month, day);
            }
            // The end date must be between the start date and the present moment.
            res.getDatePicker().setMaxDate(System.currentTimeMillis());
            res.getDatePicker().setMinDate(startDate.getTime());
        }
        return res;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // Pass the chosen date to the listener
        listener.onDateSet(view, year, month, day);
    }
}
