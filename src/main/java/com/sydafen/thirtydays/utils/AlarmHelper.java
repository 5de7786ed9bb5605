/*
 * Schedules one wake-up alarm per workout through AlarmManager and records each scheduled time in
 * a JSON map of workout id to epoch milliseconds, stored in the default shared preferences under
 * AppConstants.SP_ALARMS. setAlarmForWorkout first cancels any existing alarm and map entry for
 * the workout, then schedules the new alarm and records it. The pending intent used to set and to
 * cancel is rebuilt each time from createAlarmIntent. Its data URI and action both carry the
 * workout id, so each workout's intent matches only its own alarm. A lazily created singleton
 * keeps the first context passed in and fetches AlarmManager on first use.
 */
package com.sydafen.thirtydays.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sydafen.thirtydays.broadcastreceivers.AlarmBroadcastReceiver;

import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.HashMap;

public class AlarmHelper {

    /**
     * Milliseconds in one day: 24 * 60 * 60 * 1000.
     */
    public static final int ONE_DAY = 86400000;
    private static AlarmHelper instance;
    public Context context;
    private AlarmManager alarmManager;

    /**
     * The first caller's context is kept for the life of the singleton, and later contexts are
     * ignored.
     */
    public static AlarmHelper getInstance(Context context) {
        if (instance == null) instance = new AlarmHelper(context);
        return instance;
    }

    public AlarmHelper(Context context) {
        this.context = context;
    }

    public AlarmManager getAlarmManager() {
        if (alarmManager == null) {
            alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        }
        return alarmManager;
    }

    /**
     * Passing -1 for specifiedTimeInMilliseconds schedules the alarm one day from now, and any
     * other value is used as an absolute wall-clock time in milliseconds.
     */
    public void setAlarmForWorkout(int workoutId, long specifiedTimeInMilliseconds) {
        // If there is already an alarm set up then remove it
        removeAlarmsForWorkout(workoutId);
        removeAlarmFromSharedPrefs(workoutId);

        // Set up the alarm
        PendingIntent displayIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 0, createAlarmIntent(context, workoutId), 0);
        Calendar cal = Calendar.getInstance();

        long alarmInMilliSeconds;
        // Example: now = 1,000,000 gives 1,000,000 + 86,400,000 = 87,400,000.
        if (specifiedTimeInMilliseconds == -1) alarmInMilliSeconds = cal.getTimeInMillis() + ONE_DAY;
        else alarmInMilliSeconds = specifiedTimeInMilliseconds;

        // RTC_WAKEUP takes wall-clock time and wakes the device when the alarm fires.
        getAlarmManager().set(AlarmManager.RTC_WAKEUP, alarmInMilliSeconds, displayIntent);

        // Add the alarm to shared prefs
        addAlarmToSharedPrefs(workoutId, alarmInMilliSeconds);
    }

    public void removeAlarmsForWorkout(int workoutId) {
        // cancel finds the earlier alarm because this intent is rebuilt with the same receiver,
        // data and action as the one passed to set.
        PendingIntent displayIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 0, createAlarmIntent(context, workoutId), 0);

        try {
            getAlarmManager().cancel(displayIntent);
        } catch (Exception e) {

        }
    }

    public Intent createAlarmIntent(Context context, int workoutId) {
        Intent alarmIntent = new Intent(context.getApplicationContext(), AlarmBroadcastReceiver.class);
        alarmIntent.setData(Uri.parse("thirtydays://" + workoutId));
        alarmIntent.setAction(String.valueOf(workoutId));

        return alarmIntent;
    }


    /**
     * Deletes the workout's entry from the stored map, and removes the whole key once the map is
     * empty, because putString with null acts as remove.
     */
    public void removeAlarmFromSharedPrefs(int workoutId) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = sp.edit();

        Gson gson = new Gson();

        // With no map stored there is nothing to delete, so nothing is written.
        if (sp.getString(AppConstants.SP_ALARMS, null) != null) {
            // The anonymous TypeToken subclass keeps the generic type, so Gson builds
            // HashMap<Integer, Long> and turns the JSON string keys back into Integers.
            Type typeOfHashMap = new TypeToken<HashMap<Integer, Long>>() {
            }.getType();
            HashMap<Integer, Long> alarms = gson.fromJson(sp.getString(AppConstants.SP_ALARMS, null), typeOfHashMap);

            if (alarms.containsKey(workoutId)) {
                alarms.remove(workoutId);

                if (alarms.size() == 0) editor.putString(AppConstants.SP_ALARMS, null);
                else editor.putString(AppConstants.SP_ALARMS, gson.toJson(alarms));

                // commit writes synchronously before returning.
                editor.commit();
            }
        }
    }

    /**
     * Stores or replaces the time for the workout and leaves other workouts' entries as they are.
     */
    public void addAlarmToSharedPrefs(int workoutId, long alarmInMilliSeconds) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = sp.edit();

        Gson gson = new Gson();

        if (sp.getString(AppConstants.SP_ALARMS, null) != null) {
            Type typeOfHashMap = new TypeToken<HashMap<Integer, Long>>() {
            }.getType();
            HashMap<Integer, Long> alarms = gson.fromJson(sp.getString(AppConstants.SP_ALARMS, null), typeOfHashMap);

            if (alarms.containsKey(workoutId)) {
                alarms.remove(workoutId);
            }
            alarms.put(workoutId, alarmInMilliSeconds);
            editor.putString(AppConstants.SP_ALARMS, gson.toJson(alarms));
            editor.commit();
        } else {
            // With no key stored, a new one-entry map is started.
            HashMap<Integer, Long> alarms = new HashMap<>();
            alarms.put(workoutId, alarmInMilliSeconds);
            editor.putString(AppConstants.SP_ALARMS, gson.toJson(alarms));
            editor.commit();
        }
    }
}
