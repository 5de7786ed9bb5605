/*
 * Binds a radio group to the level of the workout returned by Workout.getCurrentWorkout. Two
 * parallel arrays pair each radio button with a multiplier from AppConstants. On creation the
 * button whose multiplier equals the stored level is checked. Each later change writes the
 * matching multiplier to the current workout and saves it through Database.
 */
package com.sydafen.thirtydays.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.sydafen.thirtydays.R;
import com.sydafen.thirtydays.pojo.Workout;
import com.sydafen.thirtydays.utils.Analytics;
import com.sydafen.thirtydays.utils.AppConstants;
import com.sydafen.thirtydays.utils.Database;

/**
 * Lets the user pick the current workout's level: easy, medium, hard or extreme.
 */
public class ChangeLevelFragment extends Fragment implements RadioGroup.OnCheckedChangeListener {

    /**
     * Index i here must pair with index i in LEVELS. Reordering one array without the other would
     * save the wrong level.
     */
    private static final int[] LEVEL_BUTTONS = {R.id.easy, R.id.medium, R.id.hard, R.id.extreme};
    private static final int[] LEVELS = {AppConstants.MULTIPLIER_EASY, AppConstants.MULTIPLIER_MEDIUM,
            AppConstants.MULTIPLIER_HARD, AppConstants.MULTIPLIER_EXTREME};

    RadioGroup radioGroup;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.change_level_fragment, container, false);
        radioGroup = (RadioGroup) view.findViewById(R.id.radioGroup);

        for (int i = 0; i < LEVELS.length; i++) {
            // If the stored level matches none of the four multipliers, no button starts checked.
            if (LEVELS[i] == Workout.getCurrentWorkout().level)
                radioGroup.check(LEVEL_BUTTONS[i]);
        }
        // The listener is attached only after the initial check, so opening the screen does not
        // write the level back to the database.
        radioGroup.setOnCheckedChangeListener(this);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Analytics.sendScreen(getActivity(), "ChangeLevelFragment");
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        for (int i = 0; i < LEVEL_BUTTONS.length; i++) {
            if (LEVEL_BUTTONS[i] == checkedId) {
                // Updates the shared current workout in memory first and then stores it, so
                // screens that read getCurrentWorkout see the new level without reloading.
                Workout.getCurrentWorkout().level = LEVELS[i];
                Database.getInstance(getActivity()).updateWorkoutLevel(Workout.getCurrentWorkout());
            }
        }
    }
}
