/*
 * One day of a multi-exercise plan: either a day off, or its exercises.
 */
package com.sydafen.thirtydays.pojo;

import java.util.ArrayList;

public class ComplexDay {
    public boolean dayOff;
    public ArrayList<ComplexExercise> exercises;
}
