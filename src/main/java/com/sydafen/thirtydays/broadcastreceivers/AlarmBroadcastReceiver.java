/*
 * Shows a "Workout Due" notification when an alarm broadcast arrives for a workout. The workout id
 * is read from the authority part of the intent's data Uri and looked up in the Database. If the
 * workout exists, a notification that opens MainActivity is posted, and AlarmHelper is told to
 * drop the stored alarm for that workout.
 */
package com.sydafen.thirtydays.broadcastreceivers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.sydafen.thirtydays.R;
import com.sydafen.thirtydays.activities.MainActivity;
import com.sydafen.thirtydays.pojo.Workout;
import com.sydafen.thirtydays.utils.AlarmHelper;
import com.sydafen.thirtydays.utils.Database;

public class AlarmBroadcastReceiver extends BroadcastReceiver {

		SharedPreferences sp;
		NotificationManager nm;
	
		@Override
		public void onReceive(Context context, Intent intent) {
			sp = PreferenceManager.getDefaultSharedPreferences(context);
			nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

			//get data set on intent that called this
	        Uri data = intent.getData();
	        
			// CLEAR_TOP reuses an existing MainActivity and closes anything above it. NEW_TASK is
			// needed because the activity is started from a receiver rather than an activity.
			// FLAG_ONE_SHOT lets the pending intent fire only once.
			PendingIntent pi = PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), PendingIntent.FLAG_ONE_SHOT);

			Workout workout = Database.getInstance(context).getWorkout(Integer.parseInt(data.getAuthority()));
			
	        // If no workout matches the id, nothing is shown and the stored alarm is left in
	        // place.
	        if (workout != null) {
	        	
	        	String planName = workout.planName;
	        	
	        	//build notification
	        	NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
	        	builder.setContentTitle("Workout Due");
	        	builder.setContentText("Your next workout for the " + planName + " is due");
	        	builder.setSmallIcon(R.drawable.statusicon);
	        	builder.setContentIntent(pi);
	        	builder.setAutoCancel(true);
	        	
        		Notification notification = builder.build();
                // Adds the default sound on top of whatever defaults the builder already set.
                notification.defaults |= Notification.DEFAULT_SOUND;
    			// The fixed id means a newer due-workout notification replaces an older one
    			// instead of stacking.
    			nm.notify(123, notification);
    			
    			//must remove alarm from shared prefs
    			AlarmHelper.getInstance(context).removeAlarmFromSharedPrefs(workout.workoutId);
	        }
		}

}
