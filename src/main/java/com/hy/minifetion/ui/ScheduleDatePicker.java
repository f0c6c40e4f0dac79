/*
 * Picks a moment in two steps: show opens a date dialog, its callback opens a time dialog, and the
 * time callback reports the combined value. One Calendar carries the state between the steps, so
 * show must come first and the date must be set before the time.
 */
package com.hy.minifetion.ui;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.hy.minifetion.DateCallback;

import java.util.Calendar;

/**
 * A date picker followed by a time picker; the chosen moment goes to the DateCallback.
 */
final class ScheduleDatePicker implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {
    final Context context;
    final DateCallback callback;
    /**
     * Starts at the current time, so the first dialogs open on now; a later show opens on the
     * values picked last time.
     */
    final Calendar calendar = Calendar.getInstance();

    ScheduleDatePicker(Context context, DateCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    final void show() {
        new DatePickerDialog(context, this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    @Override
    public final void onDateSet(DatePicker view, int year, int month, int day) {
        // month is zero-based, as DatePicker gives it and Calendar expects; hour and minute keep
        // their earlier values until the time step.
        calendar.set(year, month, day);
        // The final true asks for a 24-hour clock.
        new TimePickerDialog(context, this, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
    }

    @Override
    public final void onTimeSet(TimePicker view, int hour, int minute) {
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        // Seconds are zeroed, so picking 14:05 gives 14:05:00; milliseconds keep what getInstance
        // set.
        calendar.set(Calendar.SECOND, 0);
        callback.onDate(calendar.getTime());
    }
}
