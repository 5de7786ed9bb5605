/*
 * Binds MainActivity's container and progressLayout fields: inject looks up each id through the
 * finder in source and casts the view to the field's type, and reset sets both fields back to
 * null.
 */
package com.sydafen.thirtydays.activities;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.Views;

import com.sydafen.thirtydays.R;

public class MainActivity$$ViewInjector {
  public static void inject(Views.Finder finder, final com.sydafen.thirtydays.activities.MainActivity target, Object source) {
    View view;
    view = finder.findById(source, R.id.container);
    target.container = (FrameLayout) view;
    view = finder.findById(source, R.id.progressLayout);
    target.progressLayout = (LinearLayout) view;
  }

  public static void reset(com.sydafen.thirtydays.activities.MainActivity target) {
    target.container = null;
    target.progressLayout = null;
  }
}
