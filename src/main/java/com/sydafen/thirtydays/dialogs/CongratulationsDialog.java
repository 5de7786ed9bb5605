/*
 * Shows the end-of-workout result dialog: a title and image chosen by whether the workout
 * succeeded, a random quote, and close, Facebook and share buttons. Its inputs are stored as
 * fragment arguments by newInstance and read back in onCreateView. Each button first calls
 * setReminder, then dismisses the dialog and posts an event on the Otto bus. The two share buttons
 * also call ComplexWorkoutFragment.markSuccess and pop the activity's back stack before posting.
 * The dialog stays registered on the bus only while it is attached.
 */
package com.sydafen.thirtydays.dialogs;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.Views;

import com.sydafen.thirtydays.R;
import com.sydafen.thirtydays.events.CongratsCloseEvent;
import com.sydafen.thirtydays.events.FacebookPressedEvent;
import com.sydafen.thirtydays.events.OttoManager;
import com.sydafen.thirtydays.events.SharePressedEvent;
import com.sydafen.thirtydays.fragments.ComplexWorkoutFragment;
import com.sydafen.thirtydays.pojo.Workout;
import com.sydafen.thirtydays.utils.AlarmHelper;
import com.sydafen.thirtydays.utils.AppConstants;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class CongratulationsDialog extends DialogFragment {

	private static final String SUCCESS = "success";
	private static final String SECONDS_REPS = "secondsReps";
	private static final String REMINDER = "reminder";

	@InjectView(R.id.close) ImageView close;
	@InjectView(R.id.title) TextView title;
	@InjectView(R.id.quote) TextView quote;
	@InjectView(R.id.image) ImageView image;
	@InjectView(R.id.facebook) ImageView facebook;
	@InjectView(R.id.share) ImageView share;
	@InjectView(R.id.shareLayout) LinearLayout shareLayout;
	
	/**
	 * Copies of the arguments, filled in onCreateView and read later by the click listeners and
	 * setReminder.
	 */
	boolean success, reminder;
	int secondsReps;
	
    /**
     * Create a new instance of CongratulationsDialog, providing "success" as an
     * argument.
     */
    public static CongratulationsDialog newInstance(boolean success, int secondsReps, boolean reminderSet) {
    	CongratulationsDialog f = new CongratulationsDialog();

        // Supply "success" as an argument.
        Bundle args = new Bundle();
        // Arguments survive the system recreating the fragment, which constructor parameters would
        // not.
        args.putBoolean(SUCCESS, success);
		args.putInt(SECONDS_REPS, secondsReps);
		args.putBoolean(REMINDER, reminderSet);
        f.setArguments(args);

        return f;
    }
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// This must run before the dialog's content view is set, which happens after onCreateView
		// returns; requesting a window feature later throws.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		
		View view = inflater.inflate(R.layout.congratulations_dialog, container);

		// Fills the @InjectView fields through CongratulationsDialog$$ViewInjector. The fields are
		// null until this runs, so it must come before every use below.
		Views.inject(this, view);

		//get all of the args
        success = getArguments().getBoolean(SUCCESS);
		secondsReps = getArguments().getInt(SECONDS_REPS);
		reminder = getArguments().getBoolean(REMINDER);
		
		//set up various aspects based on args (i.e. can or cant do things based on boolean)
		if (!success)
			shareLayout.setVisibility(View.GONE);
		else {
			// The Facebook icon is hidden on success only when the Facebook app is absent or too
			// old. On failure the whole share row is already gone.
			if (!canShareToFacebook()) {
				facebook.setVisibility(View.GONE);
			}
		}
		
		if (success) {
			title.setText("Congratulations!");
			image.setImageResource(R.drawable.award);
		} else {
			title.setText("Unlucky");
			image.setImageResource(R.drawable.sad);
		}
		
		//set random quote
		List<String> quotes = Arrays.asList(getResources().getStringArray(R.array.quotes));
		// asList wraps the resource array in a fixed-size list, which shuffle can still reorder.
		// Taking the first element then gives a random quote. An empty quotes array would make
		// get(0) throw.
		Collections.shuffle(quotes);
		quote.setText(quotes.get(0));

		//no sharing, just close the dialog
		close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	setReminder();
				getDialog().dismiss();
				// The event carries the result so a subscriber can react to how the workout ended.
				OttoManager.getInstance().post(new CongratsCloseEvent(success));
            }
        });
		
		//do facebook sharing thing
		facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	setReminder();
				getDialog().dismiss();
				// The order is mark the result, pop the back stack, then post the share event
				// carrying secondsReps.
				ComplexWorkoutFragment.markSuccess(getActivity(), success);
				getActivity().getSupportFragmentManager().popBackStack();
				OttoManager.getInstance().post(new FacebookPressedEvent(secondsReps));
            }
        });
		
		//do share sharing thing
		share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	setReminder();
				getDialog().dismiss();
				ComplexWorkoutFragment.markSuccess(getActivity(), success);
				getActivity().getSupportFragmentManager().popBackStack();
				OttoManager.getInstance().post(new SharePressedEvent(secondsReps));
            }
        });
		
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// This pairs with the unregister in onDetach.
		OttoManager.getInstance().register(this);
	}
	
	@Override
	public void onDetach() {
		super.onDetach();

		OttoManager.getInstance().unregister(this);
	}

	/**
	 * Returns true when the Facebook app is installed with a major version above 3, or major 3
	 * with minor at least 5. Examples: "3.5.1" gives 3 and 5, so true; "3.4" gives false; "10.0"
	 * gives true; "2.9" gives false. Only a missing package is caught here. A name without a dot,
	 * or with non-digits before it, throws an unchecked exception.
	 */
	boolean canShareToFacebook() {
		boolean hasValidFB = false;
		PackageManager packageManager = getActivity().getPackageManager();
		try {
			PackageInfo pInfo =  packageManager.getPackageInfo("com.facebook.katana", PackageManager.GET_ACTIVITIES);
			Log.d("Facebook Version Name", pInfo.versionName);
			String version = pInfo.versionName;

			int firstNumber = Integer.parseInt(version.substring(0, version.indexOf(".")));
			
			if (firstNumber == 3) {
				Log.d("Version", "Equal to 3 (" + firstNumber + ")");
				
				int secondNumber;
				// This is the text after the first dot. The minor number runs to the next dot if
				// there is one ("5.1" gives 5), otherwise it is the whole rest ("5" gives 5).
				String minusFirstNumber = version.substring(version.indexOf(".") + 1);
				
				if (minusFirstNumber.contains("."))
					secondNumber = Integer.parseInt(minusFirstNumber.substring(0, minusFirstNumber.indexOf(".")));
				else
					secondNumber = Integer.parseInt(minusFirstNumber.substring(0));
				
				if (secondNumber >= 5)
					hasValidFB = true;
				else
					hasValidFB = false;
			} else if (firstNumber > 3) {
				Log.d("Version", "More than 3 (" + firstNumber + ")");
				hasValidFB = true;
			} else {
				hasValidFB = false;
			}
			
		} catch (PackageManager.NameNotFoundException e) {
			hasValidFB = false;
		}
		return hasValidFB;
	}
	
	/**
	 * Sets an alarm only when the reminder argument was true and the current workout is
	 * TYPE_MULTIPLE. It passes the current workout's id with a time value of -1L.
	 * Workout.getCurrentWorkout() must be non-null whenever reminder is true.
	 */
	private void setReminder() {
		//set reminders
    	if (reminder && Workout.getCurrentWorkout().type == AppConstants.TYPE_MULTIPLE) {
    		AlarmHelper.getInstance(getActivity()).setAlarmForWorkout(Workout.getCurrentWorkout().workoutId, -1L);
    	}
	}

}
