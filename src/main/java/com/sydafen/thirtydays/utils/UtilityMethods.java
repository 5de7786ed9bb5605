/*
 * Converts stored JSON into workout data and builds display and share text from the current
 * workout. Success objects go through Gson both ways, sequence and multiplier arrays through
 * org.json, and complex days through both. The target calculation, share text and exercise list
 * all read the shared static workout from Workout.getCurrentWorkout(), so it must be set, with its
 * day lists filled, before they are called. The day index passed in, or held as currentDay, is
 * used directly as a list index.
 */
package com.sydafen.thirtydays.utils;

import com.google.gson.Gson;
import com.sydafen.thirtydays.pojo.ComplexDay;
import com.sydafen.thirtydays.pojo.ComplexExercise;
import com.sydafen.thirtydays.pojo.SequenceDay;
import com.sydafen.thirtydays.pojo.Success;
import com.sydafen.thirtydays.pojo.Workout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class UtilityMethods {

	public static String successObjectToJson(Success success)
	{
		Gson gson = new Gson();
		return gson.toJson(success, Success.class);
	}
	
	public static Success successJsonToObject(String successString) {

		Gson gson = new Gson();
		return gson.fromJson(successString, Success.class);
	}
	
	/**
	 * Reads an array of objects that each need a name string and a seconds int. An object missing
	 * either is printed and skipped, so the result can be shorter than the input.
	 */
	public static ArrayList<SequenceDay> sequenceDaysFromJson(String jsonLine) {
		ArrayList<SequenceDay> sequenceDays = new ArrayList<SequenceDay>();

		JSONArray daysArray = null;

		// Create a JSONArray out of the String that comes in. That will then
		// be processed.
		try {

			daysArray = new JSONArray(jsonLine);

		} catch (JSONException e) {

			e.printStackTrace();
		}

		for (int i = 0; i < daysArray.length(); i++) {
			try {
				SequenceDay sequenceDay = new SequenceDay();
				sequenceDay.name = daysArray.getJSONObject(i).getString("name");
				sequenceDay.seconds = daysArray.getJSONObject(i)
						.getInt("seconds");
				sequenceDays.add(sequenceDay);
			} catch (JSONException e) {

				e.printStackTrace();
			}
		}

		return sequenceDays;
	}
	
	public static ArrayList<Integer> daysFromJson(String jsonLine) {
		ArrayList<Integer> days = new ArrayList<Integer>();

		JSONArray daysArray = null;

		// Create a JSONArray out of the String that comes in. That will then
		// be processed.
		try {

			daysArray = new JSONArray(jsonLine);

		} catch (JSONException e) {

			e.printStackTrace();
		}

		for (int i = 0; i < daysArray.length(); i++) {
			int multiplier = 0;
			try {
				// An element that cannot be read as an int is printed and stored as 0. The result
				// keeps one entry per input element, so indexes still line up with days.
				multiplier = daysArray.getInt(i);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			days.add(multiplier);
		}

		return days;
	}
	
	/**
	 * Unlike the other parsers, this one lets JSONException reach the caller. Only the first
	 * object of each inner array is used, and any later objects in it are ignored.
	 */
	public static ArrayList<ComplexDay> complexDaysFromJson(String jsonLine) throws JSONException {
		ArrayList<ComplexDay> complexDays = new ArrayList<ComplexDay>();
		
		JSONArray days = new JSONArray(jsonLine);
		
		// Each entry is an array whose first object holds the day
		for (int i = 0; i < days.length(); i++) {
	        Gson gson = new Gson();
	        String json = days.getJSONArray(i).getJSONObject(0).toString();
	        ComplexDay complexDay = gson.fromJson(json, ComplexDay.class);
	        
	        complexDays.add(complexDay);
		}
	
		return complexDays;
	}
	
	/**
	 * A level that matches none of the four constants yields 0, which makes the day's increment 0
	 * in getIncrementedValue.
	 */
	public static float multiplierForLevel(int level) {
		float value = 0;
		switch(level){
		case AppConstants.MULTIPLIER_EASY:  
			value = .5f;
			break;
		case AppConstants.MULTIPLIER_MEDIUM:  
			value = 1;
			break;
		case AppConstants.MULTIPLIER_HARD:  
			value = 2;
			break;
		case AppConstants.MULTIPLIER_EXTREME:  
			value = 3;
			break;
		}
		
		return value;
	}
	
	public static int getIncrementedValue(int day) {
		float incrementTotal = 0;
		// countTo ends as the smaller of startingValue and 20, which caps how much each multiplier
		// step adds.
		int countTo = 20;
		
		if(Workout.getCurrentWorkout().repsTime == AppConstants.TYPE_TIME) {
			if (Workout.getCurrentWorkout().startingValue <= 20) {
				countTo = Workout.getCurrentWorkout().startingValue;
			}
			
			// Timed: startingValue 30, day multiplier 2, level 1 gives 30 + 2 * 20 * 1 = 70.
			incrementTotal = Workout.getCurrentWorkout().startingValue + (Workout.getCurrentWorkout().days.get(day) * (countTo * UtilityMethods.multiplierForLevel(Workout.getCurrentWorkout().level)));
		} else {
			if (Workout.getCurrentWorkout().startingValue <= 20) {
				countTo = Workout.getCurrentWorkout().startingValue;
			}
			
			// Reps scale by a sixth of countTo: startingValue 12, multiplier 3, level 2
			// gives 12 + 3 * (12 / 6) * 2 = 24.
			incrementTotal = Workout.getCurrentWorkout().startingValue + (Workout.getCurrentWorkout().days.get(day) * (((float)countTo / 6) * UtilityMethods.multiplierForLevel(Workout.getCurrentWorkout().level)));
		} 
		
		// The cast truncates. In reps mode, startingValue 10, multiplier 1 and a level multiplier
		// of 1 give 10 + 1 * (10 / 6) * 1 = 11.67, which is returned as 11.
		return (int)incrementTotal;
		
	}
	
	/**
	 * Returns HTML font markup with the label in grey and the value in blue. Both strings are
	 * inserted as given.
	 */
	public static String divForExercise(String exercise, String value) {
		return "<font color='#AAAAAA'>" + exercise + ": " + "</font><font color='#3498DB'>" + value + "</font>";
	}
	
	public static String timeStringFromSeconds(int secondsInt) {
		// For 125 seconds, s = 5 and m = 2, formatted as 2m 05s. Minutes are never wrapped into
		// hours.
		int s = secondsInt % 60;
		int m = (secondsInt - s) / 60;
		
		return String.format("%dm %02ds", m,s);
	}
	
	public static String getSocialDescription(int value) {
		String shareString = null;
		// Single workouts print currentDay as is, while the other types print currentDay + 1. On
		// day 31, timed workouts show the passed value and reps workouts show finalValue. On other
		// days, timed shows the computed target and reps shows value.
		if (Workout.getCurrentWorkout().type == AppConstants.TYPE_SINGLE) {
			int increment = UtilityMethods.getIncrementedValue(Workout.getCurrentWorkout().currentDay);
			if (Workout.getCurrentWorkout().repsTime == AppConstants.TYPE_TIME) {
				if (Workout.getCurrentWorkout().currentDay == 31) {
					shareString = "As Long As You Can (" + UtilityMethods.timeStringFromSeconds(value) + "). Get the app on iOS and Android";
				} else {
					shareString = "Day " + Workout.getCurrentWorkout().currentDay + " (" + UtilityMethods.timeStringFromSeconds(increment) + "). Get the app on iOS and Android";
				}
			} else {
				if (Workout.getCurrentWorkout().currentDay == 31) {
					shareString = "As Many As You Can (" + Workout.getCurrentWorkout().finalValue + "). Get the app on iOS and Android";
				} else {
					
					shareString = "Day " + Workout.getCurrentWorkout().currentDay + " (" + value + "reps). Get the app on iOS and Android";
				}
			}
			
		} else if (Workout.getCurrentWorkout().type == AppConstants.TYPE_MULTIPLE) {
			shareString = "Day " + (Workout.getCurrentWorkout().currentDay+1) + " (" + UtilityMethods.shareExerciseString() + "). Get the app on iOS and Android";
		} else {
			shareString = "Day " + (Workout.getCurrentWorkout().currentDay+1) + ". Get the app on iOS and Android";
		}

		return shareString;
	}
	
	public static String shareExerciseString() {
		StringBuilder combinedString = new StringBuilder();
		ComplexDay complexDay = Workout.getCurrentWorkout().complexDays.get(Workout.getCurrentWorkout().currentDay);
		ArrayList<ComplexExercise> complexExercises = complexDay.exercises;

		for (int j = 0; j < complexExercises.size(); j++) {
			String name = complexExercises.get(j).name;

			// A separator goes before every name except the first, so three exercises give "A, B,
			// C" and an empty list gives an empty string.
			if (combinedString.length() != 0) {
				combinedString.append(", ");
			}

			combinedString.append(name);
		}

		return combinedString.toString();
	}
}
