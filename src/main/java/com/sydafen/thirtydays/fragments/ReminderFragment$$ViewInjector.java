/*
 * Binds ReminderFragment's switch, container layout and two buttons to the views found by id in
 * the source, casting each one to its field type. reset nulls all four fields so the fragment
 * keeps no view references once its views are gone; a lookup whose view has another type fails the
 * cast.
 */
package com.sydafen.thirtydays.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Switch;

import butterknife.Views;

import com.sydafen.thirtydays.R;

public class ReminderFragment$$ViewInjector {
    public static void inject(Views.Finder finder, final ReminderFragment target, Object source) {
        View view;
        view = finder.findById(source, R.id.reminderSwitch);
        target.reminderSwitch = (Switch) view;
        view = finder.findById(source, R.id.reminderView);
        target.reminderView = (LinearLayout) view;
        view = finder.findById(source, R.id.dateButton);
        target.dateButton = (Button) view;
        view = finder.findById(source, R.id.timeButton);
        target.timeButton = (Button) view;
    }
    public static void reset(ReminderFragment target) {
        target.reminderSwitch = null;
        target.reminderView = null;
        target.dateButton = null;
        target.timeButton = null;
    }
}
