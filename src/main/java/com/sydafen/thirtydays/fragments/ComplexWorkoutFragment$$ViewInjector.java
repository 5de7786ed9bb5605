/*
 * Binds ComplexWorkoutFragment's title, grid and reminder check box to the views found by id in
 * the source, casting each one to its field type. reset nulls all three so the fragment keeps no
 * views once they are gone.
 */
package com.sydafen.thirtydays.fragments;

import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.Views;

import com.sydafen.thirtydays.R;

public class ComplexWorkoutFragment$$ViewInjector {
    public static void inject(Views.Finder finder, final ComplexWorkoutFragment target, Object source) {
        View view;
        view = finder.findById(source, R.id.title);
        target.title = (TextView) view;
        view = finder.findById(source, R.id.gridView);
        target.gridView = (GridView) view;
        view = finder.findById(source, R.id.reminderCheck);
        target.reminderCheck = (CheckBox) view;
    }
    public static void reset(ComplexWorkoutFragment target) {
        target.title = null;
        target.gridView = null;
        target.reminderCheck = null;
    }
}
