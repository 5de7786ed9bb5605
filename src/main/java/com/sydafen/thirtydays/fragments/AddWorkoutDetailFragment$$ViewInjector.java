/*
 * Binds AddWorkoutDetailFragment's four view fields to the views found by id in the given source,
 * and clears them again. inject casts each found view to its field's type, so a layout that puts
 * another widget type under one of these ids fails the cast.
 */
package com.sydafen.thirtydays.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Views;

import com.sydafen.thirtydays.R;

public class AddWorkoutDetailFragment$$ViewInjector {
    public static void inject(Views.Finder finder, final AddWorkoutDetailFragment target, Object source) {
        View view;
        view = finder.findById(source, R.id.addButton);
        target.addButton = (Button) view;
        view = finder.findById(source, R.id.title);
        target.titleTextView = (TextView) view;
        view = finder.findById(source, R.id.description);
        target.descriptionTextView = (TextView) view;
        view = finder.findById(source, R.id.image);
        target.image = (ImageView) view;
    }
    /**
     * Nulls every bound field so the fragment holds no view references after its views go away.
     */
    public static void reset(AddWorkoutDetailFragment target) {
        target.addButton = null;
        target.titleTextView = null;
        target.descriptionTextView = null;
        target.image = null;
    }
}
