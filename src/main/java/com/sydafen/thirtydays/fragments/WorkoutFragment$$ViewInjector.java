/*
 * Binds the workout screen's widgets to WorkoutFragment fields and clears them again: inject looks
 * up each layout id through the given finder and casts the view to the field's widget type, and
 * reset sets the same ten fields back to null.
 */
package com.sydafen.thirtydays.fragments;

import android.view.View;

import butterknife.Views;

import com.sydafen.thirtydays.R;

public class WorkoutFragment$$ViewInjector {
  /**
   * Each lookup is followed by a plain cast, so a layout whose view for one of these ids has
   * another class fails here with a ClassCastException.
   */
  public static void inject(Views.Finder finder, final com.sydafen.thirtydays.fragments.WorkoutFragment target, Object source) {
    View view;
    view = finder.findById(source, R.id.title);
    target.title = (android.widget.TextView) view;
    view = finder.findById(source, R.id.viewTitle);
    target.viewTitle = (android.widget.TextView) view;
    view = finder.findById(source, R.id.viewDescription);
    target.viewDescription = (android.widget.TextView) view;
    view = finder.findById(source, R.id.startButton);
    target.startButton = (android.widget.Button) view;
    view = finder.findById(source, R.id.viewTimeReps);
    target.viewTimeReps = (android.widget.TextView) view;
    view = finder.findById(source, R.id.yesNoButtons);
    target.yesNoButtons = (android.widget.LinearLayout) view;
    view = finder.findById(source, R.id.yes);
    target.yes = (android.widget.ImageView) view;
    view = finder.findById(source, R.id.no);
    target.no = (android.widget.ImageView) view;
    view = finder.findById(source, R.id.reminderCheck);
    target.reminderCheck = (android.widget.CheckBox) view;
    view = finder.findById(source, R.id.adView);
    target.adView = (com.millennialmedia.android.MMAdView) view;
  }

  /**
   * Undoes inject field by field; afterwards every bound field is null until inject runs again.
   */
  public static void reset(com.sydafen.thirtydays.fragments.WorkoutFragment target) {
    target.title = null;
    target.viewTitle = null;
    target.viewDescription = null;
    target.startButton = null;
    target.viewTimeReps = null;
    target.yesNoButtons = null;
    target.yes = null;
    target.no = null;
    target.reminderCheck = null;
    target.adView = null;
  }
}
