/*
 * Shows a date-picker dialog and reports the chosen day to a callback, both as a formatted string
 * and as epoch milliseconds. The mode given at construction sets the time of day: mode 1 gives
 * 00:00:01 and any other mode gives 23:59:59, so one helper can produce the start or the end of a
 * range. Cancel dismisses the dialog and then calls onCancel. Confirm calls onConfirm and then
 * dismisses.
 */
package com.selrivio.seller.func.statistics;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;

import com.selrivio.seller.R;

import java.util.Calendar;

public class DatePickerHelper {
    private final Activity activity;
    private final DatePickerCallback listener;

    private long minDate = -1;
    private final int mode;

    public DatePickerHelper(Activity activity, DatePickerCallback listener, int mode) {
        this.activity = activity;
        this.listener = listener;
        this.mode = mode;
    }

    public void show() {
        View view = View.inflate(activity, R.layout.layout_date_picker, null);
        DatePicker picker = view.findViewById(R.id.dp_dialog);
        Button cancel = view.findViewById(R.id.btn_date_picker_cancel);
        Button confirm = view.findViewById(R.id.btn_date_picker_confirm);
        AlertDialog dialog = new AlertDialog.Builder(activity, R.style.NoBackGroundDialog).create();
        dialog.setView(view);

        try {
            picker.setMinDate(System.currentTimeMillis() - 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (minDate != -1) picker.setMinDate(minDate);

        picker.setMinDate(Long.valueOf("1483265012000"));

        cancel.setOnClickListener(v -> {
            dialog.dismiss();
            listener.onCancel();
        });
        confirm.setOnClickListener(v -> {
            String format;
            long date;
            if (mode == 1) {
                Calendar calendar = Calendar.getInstance();
                // Calendar months are 0-based, so set() takes getMonth() unchanged while the
                // string adds 1. For example, month index 2, day 5 of year Y gives "Y-3-5
                // 00:00:01", with no zero padding. set() does not reset milliseconds, so date
                // keeps the millisecond part of the current time.
                calendar.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth(),
                        0, 0, 1);
                date = calendar.getTimeInMillis();
                format = picker.getYear() + "-" + (picker.getMonth() + 1) + "-" + picker.getDayOfMonth() + " 00:00:01";
            } else {
                Calendar calendar = Calendar.getInstance();
                calendar.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth(),
                        23, 59, 59);
                date = calendar.getTimeInMillis();
                format = picker.getYear() + "-" + (picker.getMonth() + 1) + "-" +
                        picker.getDayOfMonth() + " 23:59:59";
            }
            // The callback runs while the dialog is still showing, before it is dismissed.
            listener.onConfirm(format, date);
            dialog.dismiss();
        });
        dialog.show();
    }

    public interface DatePickerCallback {
        void onConfirm(@NonNull String selectedDate, long date);

        void onCancel();
    }
}
