package com.sydafen.thirtydays.fragments;

/**
 * An AddWorkout fragment that is used if the free workouts are being displayed.
 */
public class AddWorkoutFreeFragment extends AddWorkoutBaseFragment {
    /**
     * Returning true marks this as the free-workout variant of the list.
     */
    @Override
    public boolean freeOrNot() {
        return true;
    }
}
