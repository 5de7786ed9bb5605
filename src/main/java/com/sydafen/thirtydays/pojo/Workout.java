/*
 * Holds one workout's settings, progress and day data in three lists; the type decides which list
 * the plan screen reads. A static field holds the workout the screens act on, set with
 * setCurrentWorkout, and getCurrentWorkout returns null until it has been set.
 */
package com.sydafen.thirtydays.pojo;

import java.util.ArrayList;

public class Workout {

    private static Workout currentWorkout;

    public int workoutId;
    public int planId;
    public int type; // 1 = simple, 2 = complex, 3 = sequence
    public int level;
    public int repsTime;
    public int startingValue;
    public int finalValue;
    public Success success;
    /**
     * Set by the plan screen to the grid position last tapped.
     */
    public int currentDay;
    public String planName;
    public String planImage;
    public ArrayList<Integer> days; // Value for each day, -1 for a day off
    public ArrayList<ComplexDay> complexDays;
    public ArrayList<SequenceDay> sequenceDays;

    public static Workout getCurrentWorkout() {
        return currentWorkout;
    }

    public static void setCurrentWorkout(Workout currentWorkout) {
        Workout.currentWorkout = currentWorkout;
    }
}
