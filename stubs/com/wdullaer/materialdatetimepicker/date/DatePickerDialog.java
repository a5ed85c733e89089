package com.wdullaer.materialdatetimepicker.date;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Stand-in for the material date picker (not served here): a DialogFragment that shows Android's
 * own DatePickerDialog and hands the chosen date to the listener, with the accent colour on its
 * buttons.
 */
public class DatePickerDialog extends DialogFragment {

    public interface OnDateSetListener {
        void a(int year, int monthOfYear, int dayOfMonth);
    }

    /** Accent colour of the buttons. */
    public int a;
    private OnDateSetListener listener;
    /**
     * These are not saved with the instance state, as the library's date is, so a recreated
     * fragment gets zeros.
     */
    private int year, month, day;

    public static DatePickerDialog a(OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth) {
        DatePickerDialog dialog = new DatePickerDialog();
        dialog.listener = listener;
        dialog.year = year;
        dialog.month = monthOfYear;
        dialog.day = dayOfMonth;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final android.app.DatePickerDialog dialog = new android.app.DatePickerDialog(getActivity(),
                (view, y, m, d) -> listener.a(y, m, d), year, month, day);
        dialog.setOnShowListener((DialogInterface d) -> {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(a);
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(a);
        });
        return dialog;
    }
}
