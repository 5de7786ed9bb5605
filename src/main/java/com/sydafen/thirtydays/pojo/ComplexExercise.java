/*
 * Plain holder for an exercise name plus its base and repsTime values.
 */
package com.sydafen.thirtydays.pojo;

public class ComplexExercise {
    public int base;
    public int repsTime;
    public String name;
}
