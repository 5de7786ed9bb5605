/*
 * Binds the two buttons of a ReminderDialog layout to its fields by id, and reset nulls them
 * again. A view of another type fails at the Button cast.
 */
package com.sydafen.thirtydays.dialogs;

import android.view.View;
import android.widget.Button;

import butterknife.Views;

import com.sydafen.thirtydays.R;

public class ReminderDialog$$ViewInjector {
  public static void inject(Views.Finder finder, final com.sydafen.thirtydays.dialogs.ReminderDialog target, Object source) {
    View view;
    view = finder.findById(source, R.id.noThanks);
    target.noThanks = (Button) view;
    view = finder.findById(source, R.id.yesPlease);
    target.yesPlease = (Button) view;
  }

  public static void reset(com.sydafen.thirtydays.dialogs.ReminderDialog target) {
    target.noThanks = null;
    target.yesPlease = null;
  }
}
