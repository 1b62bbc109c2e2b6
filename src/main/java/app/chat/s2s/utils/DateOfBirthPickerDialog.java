package app.chat.s2s.utils;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import app.chat.s2s.R;

import java.util.Calendar;

/**
 * Date of birth picker: the latest date it offers is today less the minimum age, and the chosen
 * day and month go to the Callbacks 1-based.
 */
public class DateOfBirthPickerDialog extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    private Callbacks callbacks;

    public interface Callbacks {
        void onDateSelected(int date, int month, int year);
    }

    public void setCallbacks(Callbacks callbacks) {
        this.callbacks = callbacks;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // latest selectable date is today minus the minimum age
        Calendar maxAge = Calendar.getInstance();
        maxAge.add(Calendar.YEAR, -getResources().getInteger(R.integer.minimum_age_to_use_this_app));
        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), this, maxAge.get(Calendar.YEAR),
                maxAge.get(Calendar.MONTH), maxAge.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.getDatePicker().setMaxDate(maxAge.getTimeInMillis());
        return datePickerDialog;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // DatePicker months are zero-based
        if (callbacks != null) {
            callbacks.onDateSelected(dayOfMonth, month + 1, year);
        }
    }
}
