/*
 * Binds the Facebook and share icons, the "no thanks" button and the "don't ask again" check box
 * of a ShareDialog layout to its fields, and reset sets all four back to null. Each found view is
 * cast to its field's type, so a mismatched layout throws ClassCastException.
 */
package com.sydafen.thirtydays.dialogs;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;

import butterknife.Views;

import com.sydafen.thirtydays.R;

public class ShareDialog$$ViewInjector {
  public static void inject(Views.Finder finder, final com.sydafen.thirtydays.dialogs.ShareDialog target, Object source) {
    View view;
    view = finder.findById(source, R.id.facebook);
    target.facebook = (ImageView) view;
    view = finder.findById(source, R.id.share);
    target.share = (ImageView) view;
    view = finder.findById(source, R.id.noThanks);
    target.noThanks = (Button) view;
    view = finder.findById(source, R.id.dontAskAgainShare);
    target.dontAskAgainShare = (CheckBox) view;
  }

  public static void reset(com.sydafen.thirtydays.dialogs.ShareDialog target) {
    target.facebook = null;
    target.share = null;
    target.noThanks = null;
    target.dontAskAgainShare = null;
  }
}
