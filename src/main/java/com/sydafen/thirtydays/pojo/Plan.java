/*
 * Plain holder for a plan's descriptive fields and its days, given either as a float per day or as
 * ComplexDay entries.
 */
package com.sydafen.thirtydays.pojo;

import java.util.ArrayList;

public class Plan {
    public int planId;
    public int planType;
    public String planName;
    public String planDescription;
    public String image;
    public String link;
    public boolean free;
    public ArrayList<Float> daysSimple;
    public ArrayList<ComplexDay> daysComplex;
}
