/*
 * Binds a reminder switch, the container holding the date and time buttons, and those buttons. On
 * each resume, the container's visibility is set from the switch and a listener is installed to
 * keep the two in step. A view holds only one checked-change listener or click listener at a time,
 * so installing them again on each resume replaces the earlier ones rather than stacking them.
 */
package com.sydafen.thirtydays.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;

import butterknife.InjectView;
import butterknife.Views;

import com.sydafen.thirtydays.R;

import java.util.Calendar;

/**
 * Displays a switch to turn on a reminder, showing the date and time buttons when it is on.
 */
public class ReminderFragment extends Fragment {
    Calendar nextAlarm;
    @InjectView(R.id.reminderSwitch)
    Switch reminderSwitch;
    @InjectView(R.id.reminderView)
    LinearLayout reminderView;
    @InjectView(R.id.dateButton)
    Button dateButton;
    @InjectView(R.id.timeButton)
    Button timeButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.reminder_fragment, container, false);
        Views.inject(this, view);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Follows the switch on every resume, so a screen that returns with it on shows the buttons.
        reminderView.setVisibility(reminderSwitch.isChecked() ? View.VISIBLE : View.GONE);
        // Checked shows the container; unchecked hides it with GONE, so it takes no space in the
        // layout.
        reminderSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                if (checked) {
                    reminderView.setVisibility(View.VISIBLE);
                } else {
                    reminderView.setVisibility(View.GONE);
                }
            }
        });

        dateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        timeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }
}
