/*
 * Binds the fragment's title and grid fields to the views found by id in the given source; reset
 * sets both to null so the fragment stops holding those views.
 */
package com.sydafen.thirtydays.fragments;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.Views;

import com.sydafen.thirtydays.R;

public class WorkoutPlanFragment$$ViewInjector {
  public static void inject(Views.Finder finder, final WorkoutPlanFragment target, Object source) {
    View view;
    view = finder.findById(source, R.id.title);
    target.title = (TextView) view;

    view = finder.findById(source, R.id.gridView);
    target.gridView = (GridView) view;
  }

  public static void reset(WorkoutPlanFragment target) {
    target.title = null;
    target.gridView = null;
  }
}
