/*
 * A title-less dialog fragment whose only action is its close view. Closing first dismisses the
 * dialog and then posts DayOffClosedEvent on the shared Otto bus, so whatever handles the day is a
 * subscriber elsewhere rather than this class.
 */
package com.sydafen.thirtydays.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.sydafen.thirtydays.R;
import com.sydafen.thirtydays.events.DayOffClosedEvent;
import com.sydafen.thirtydays.events.OttoManager;

/**
 * Shown for a day off; closing it posts DayOffClosedEvent, which marks the day done.
 */
public class DayOffDialog extends DialogFragment {

    public static DayOffDialog newInstance() {
        return new DayOffDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The no-title feature has to be requested before the dialog's content is set, which is
        // why it comes before inflating.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        View view = inflater.inflate(R.layout.day_off_dialog, container);

        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
                // Posted after dismiss, so a subscriber that moves to another screen finds the
                // dialog already closing.
                OttoManager.getInstance().post(new DayOffClosedEvent());
            }
        });

        return view;
    }
}
