package com.wdullaer.materialdatetimepicker.time;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.DateFormat;

/**
 * Stand-in for the material time picker (not served here): a DialogFragment that shows Android's
 * own TimePickerDialog and hands the chosen time to the listener, with the accent colour on its
 * buttons.
 */
public class TimePickerDialog extends DialogFragment {

    public interface OnTimeSetListener {
        void a(int hourOfDay, int minute);
    }

    /** Accent colour of the buttons. */
    public int c_3;
    private OnTimeSetListener listener;
    /**
     * These are not saved with the instance state, as the library's time is, so a recreated
     * fragment gets zeros.
     */
    private int hour, minute;

    public static TimePickerDialog a(OnTimeSetListener listener, int hourOfDay, int minute) {
        TimePickerDialog dialog = new TimePickerDialog();
        dialog.listener = listener;
        dialog.hour = hourOfDay;
        dialog.minute = minute;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final android.app.TimePickerDialog dialog = new android.app.TimePickerDialog(getActivity(),
                (view, h, m) -> listener.a(h, m), hour, minute, DateFormat.is24HourFormat(getActivity()));
        dialog.setOnShowListener((DialogInterface d) -> {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(c_3);
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(c_3);
        });
        return dialog;
    }
}
