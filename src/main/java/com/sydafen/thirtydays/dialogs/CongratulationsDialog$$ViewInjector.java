/*
 * Binds the views of a CongratulationsDialog layout to the dialog's fields, and clears them again.
 * inject looks each view up by id through the given Finder and casts it to the field's type. reset
 * nulls the same seven fields.
 */
package com.sydafen.thirtydays.dialogs;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Views;

import com.sydafen.thirtydays.R;

public class CongratulationsDialog$$ViewInjector {
  /**
   * source is what the finder searches, here the inflated dialog view passed through Views.inject.
   * A view of another type fails with ClassCastException at its cast.
   */
  public static void inject(Views.Finder finder, final com.sydafen.thirtydays.dialogs.CongratulationsDialog target, Object source) {
    View view;
    view = finder.findById(source, R.id.close);
    target.close = (ImageView) view;
    view = finder.findById(source, R.id.title);
    target.title = (TextView) view;
    view = finder.findById(source, R.id.quote);
    target.quote = (TextView) view;
    view = finder.findById(source, R.id.image);
    target.image = (ImageView) view;
    view = finder.findById(source, R.id.facebook);
    target.facebook = (ImageView) view;
    view = finder.findById(source, R.id.share);
    target.share = (ImageView) view;
    view = finder.findById(source, R.id.shareLayout);
    target.shareLayout = (LinearLayout) view;
  }

  /**
   * Dropping the references after the view is gone keeps the dialog from holding the old view
   * hierarchy.
   */
  public static void reset(com.sydafen.thirtydays.dialogs.CongratulationsDialog target) {
    target.close = null;
    target.title = null;
    target.quote = null;
    target.image = null;
    target.facebook = null;
    target.share = null;
    target.shareLayout = null;
  }
}
