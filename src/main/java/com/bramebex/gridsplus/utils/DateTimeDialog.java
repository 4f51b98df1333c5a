/*
 * Edits a "yyyy-MM-dd HH:mm" text field through a dialog with a date picker above a 24-hour time
 * picker. The constructor seeds the shared calendar, showDialog loads it into the pickers, and
 * confirming writes the picks back into it and into the target.
 */
package com.bramebex.gridsplus.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Date and time picker dialog. It opens on the time in initDateTime ("yyyy-MM-dd HH:mm"; now when
 * that does not parse) and writes the chosen time in the same form into the target view.
 */
public class DateTimeDialog {

    private static final String PATTERN = "yyyy-MM-dd HH:mm";

    private final Activity activity;
    /**
     * Shared by every showDialog call on this object: after a confirm, the next dialog opens on
     * the time just chosen; cancelling leaves it unchanged.
     */
    private final Calendar calendar = Calendar.getInstance();

    public DateTimeDialog(Activity activity, String initDateTime) {
        this.activity = activity;
        try {
            // Only a ParseException is caught, so initDateTime must not be null; the seconds kept
            // here never show, since the pattern has none.
            calendar.setTime(new SimpleDateFormat(PATTERN).parse(initDateTime));
        } catch (ParseException e) {
            // keeps the current time
        }
    }

    /**
     * Builds and shows the dialog; "确定" writes the picked time into target.
     */
    public AlertDialog showDialog(final TextView target) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        final DatePicker datePicker = new DatePicker(activity);
        // Calendar and DatePicker both count months from 0, so the month passes through unchanged.
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), null);
        final TimePicker timePicker = new TimePicker(activity);
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
        layout.addView(datePicker);
        layout.addView(timePicker);

        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setView(layout)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                                timePicker.getCurrentHour(), timePicker.getCurrentMinute());
                        // Written in the same pattern the constructor parses, so the text can seed
                        // the next dialog.
                        target.setText(new SimpleDateFormat(PATTERN).format(calendar.getTime()));
                    }
                })
                .setNegativeButton("取消", null)
                .create();
        dialog.show();
        return dialog;
    }
}
