/*
 * Binds the workout fragment's twelve view fields to the views found by id in a given source, and
 * clears them again. inject looks up each id through the finder and casts the result to the
 * field's widget type, so a view of another type under one of these ids fails with a
 * ClassCastException. reset sets the same twelve fields to null, so the fragment holds no views
 * once its layout is gone.
 */
package com.sydafen.thirtydays.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Views;

import com.millennialmedia.android.MMAdView;
import com.sydafen.thirtydays.R;

public class SequenceWorkoutFragment$$ViewInjector {
  /**
   * The source is handed straight to the finder, so the fragment's inflated layout works here. The
   * view under startButton lands in the field named start.
   */
  public static void inject(Views.Finder finder, final SequenceWorkoutFragment target, Object source) {
    View view;
    view = finder.findById(source, R.id.seconds);
    target.seconds = (TextView) view;
    view = finder.findById(source, R.id.circle);
    target.circle = (RelativeLayout) view;
    view = finder.findById(source, R.id.currentExercise);
    target.currentExercise = (TextView) view;
    view = finder.findById(source, R.id.nextExercise);
    target.nextExercise = (TextView) view;
    view = finder.findById(source, R.id.startButton);
    target.start = (Button) view;
    view = finder.findById(source, R.id.countdown);
    target.countdown = (TextView) view;
    view = finder.findById(source, R.id.mainView);
    target.mainView = (LinearLayout) view;
    view = finder.findById(source, R.id.completedView);
    target.completedView = (LinearLayout) view;
    view = finder.findById(source, R.id.yes);
    target.yes = (ImageView) view;
    view = finder.findById(source, R.id.no);
    target.no = (ImageView) view;
    view = finder.findById(source, R.id.reminderCheck);
    target.reminderCheck = (CheckBox) view;
    view = finder.findById(source, R.id.adView);
    target.adView = (MMAdView) view;
  }
  /**
   * It clears exactly the fields that inject sets, so the two methods must stay in step when a
   * field is added.
   */
  public static void reset(SequenceWorkoutFragment target) {
    target.seconds = null;
    target.circle = null;
    target.currentExercise = null;
    target.nextExercise = null;
    target.start = null;
    target.countdown = null;
    target.mainView = null;
    target.completedView = null;
    target.yes = null;
    target.no = null;
    target.reminderCheck = null;
    target.adView = null;
  }
}
