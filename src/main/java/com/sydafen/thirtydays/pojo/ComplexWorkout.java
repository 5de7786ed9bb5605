package com.sydafen.thirtydays.pojo;

import java.util.HashMap;

public class ComplexWorkout {

    public static ComplexWorkout instance;
    public int exerciseNumber; // Day being worked out; usually successDayNumber, but an older day can be redone
    public HashMap<Integer, Boolean> exerciseResults;
    public Workout workout;

    public static ComplexWorkout getInstance() {
        if (instance == null)
            instance = new ComplexWorkout();
        return instance;
    }

    /**
     * clear leaves exerciseResults null and exerciseNumber at -1. Callers must assign a new map
     * before recording any results.
     */
    public void clear() {
        workout = null;
        exerciseResults = null;
        exerciseNumber = -1;
    }
}
