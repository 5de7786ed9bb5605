package com.sydafen.thirtydays.broadcastreceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sydafen.thirtydays.utils.AlarmHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Rebuilds reminders after boot from the "alarms" pref. That pref holds a JSON map of workout id
 * to alarm time in milliseconds.
 */
public class BootBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("BOOTRECEVIER", "FIRED");
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		
		Gson gson = new Gson();

		//get the old set alarms
		if (sp.getString("alarms", null) != null) {
			Type typeOfHashMap = new TypeToken<HashMap<Integer, Long>>() {}.getType();
			HashMap<Integer, Long> alarms = gson.fromJson(sp.getString("alarms", null), typeOfHashMap);
			
			//get the current time
			long currentTimeInMilliseconds = (Calendar.getInstance()).getTimeInMillis();

			//check if any have expired
			ArrayList<Integer> keysToRemove = new ArrayList<Integer>();
			for (Integer key : alarms.keySet()) {
				Log.d("BOOTRECEVIER", "IN_LOOP");
				// Only times strictly before now are dropped; a time equal to now is scheduled
				// again.
				if (alarms.get(key) < currentTimeInMilliseconds) {
					//if expired, mark to be removed
					Log.d("BOOTRECEVIER", "REMOVE_KEY");
					// Expired ids are only collected here and are cleared after every entry has
					// been checked.
					keysToRemove.add(key);
				} else {
					//else build it and reset
					Log.d("BOOTRECEVIER", "SET_NEW_ALARM");
					AlarmHelper.getInstance(context).setAlarmForWorkout(key, alarms.get(key));
				}
			}
			
			//if any are to be removed now
			if (keysToRemove.size() > 0) {
				for (Integer i : keysToRemove) {
					//remove any alarms, cancel the pending intent and remove them from the shared prefs
					AlarmHelper.getInstance(context).removeAlarmsForWorkout(i);
					AlarmHelper.getInstance(context).removeAlarmFromSharedPrefs(i);
				}
			}
		}
	}
}
