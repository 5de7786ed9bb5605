package com.sydafen.thirtydays.pojo;

import java.util.Calendar;

/**
 * Pairs a workout id with the date and time of its alarm.
 */
public class ActiveAlarm {
    int workoutId; // So we know which workout it is for
    Calendar dateTime;
}
