/*
 * Runs one day of a thirty-day plan, or one exercise of a complex day, on a single screen. onStart
 * reads the current Workout and the static day and timer fields to choose what to show. The start
 * button then takes a rep count, asks yes or no, or starts and stops a repeating Timer, and the
 * outcome is written to the Database before popping back. Timer state lives in static fields, so
 * onStop cancels the Timer and onStart restarts it from secondsRemaining. Otto events bring picker
 * values, back presses, mark-complete requests and the congratulations dialog closing, and
 * Facebook helpers handle sharing.
 */
package com.sydafen.thirtydays.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.InjectView;
import butterknife.Views;

import com.doomonafireball.betterpickers.numberpicker.NumberPickerBuilder;
import com.doomonafireball.betterpickers.radialtimepicker.RadialPickerLayout;
import com.doomonafireball.betterpickers.radialtimepicker.RadialTimePickerDialog;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphObject;
import com.facebook.model.OpenGraphAction;
import com.facebook.model.OpenGraphObject;
import com.facebook.widget.FacebookDialog;
import com.millennialmedia.android.MMAdView;
import com.millennialmedia.android.MMRequest;
import com.sydafen.thirtydays.R;
import com.sydafen.thirtydays.dialogs.CongratulationsDialog;
import com.sydafen.thirtydays.dialogs.ShareDialog;
import com.sydafen.thirtydays.events.BackPressedEvent;
import com.sydafen.thirtydays.events.CongratsCloseEvent;
import com.sydafen.thirtydays.events.MarkCompleteEvent;
import com.sydafen.thirtydays.events.NumberDialogSetEvent;
import com.sydafen.thirtydays.events.OttoManager;
import com.sydafen.thirtydays.pojo.ComplexExercise;
import com.sydafen.thirtydays.pojo.ComplexWorkout;
import com.sydafen.thirtydays.pojo.Workout;
import com.sydafen.thirtydays.utils.AlarmHelper;
import com.sydafen.thirtydays.utils.Analytics;
import com.sydafen.thirtydays.utils.AppConstants;
import com.sydafen.thirtydays.utils.Database;
import com.sydafen.thirtydays.utils.UtilityMethods;
import com.squareup.otto.Subscribe;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Listens for its own yes and no icon clicks and for radial time picker results; the start button
 * uses the separate startOnClick listener.
 */
public class WorkoutFragment extends Fragment implements View.OnClickListener, RadialTimePickerDialog.OnTimeSetListener {

    /**
     * Null until Views.inject runs in onCreateView, so they are first used in onStart.
     */
    @InjectView(R.id.title) TextView title;
    @InjectView(R.id.viewTitle) TextView viewTitle;
    @InjectView(R.id.viewDescription) TextView viewDescription;
    @InjectView(R.id.startButton) Button startButton;
    @InjectView(R.id.viewTimeReps) TextView viewTimeReps;
    @InjectView(R.id.yesNoButtons) LinearLayout yesNoButtons;
    @InjectView(R.id.yes) ImageView yes;
    @InjectView(R.id.no) ImageView no;
    @InjectView(R.id.reminderCheck) CheckBox reminderCheck;
    @InjectView(R.id.adView) MMAdView adView;

    /**
     * Facebook helper that is fed each lifecycle call and activity result below so share dialogs
     * and sessions are tracked; created in onCreate with the status callback.
     */
    private UiLifecycleHelper uiHelper;
    /**
     * Day shown, used both in labels and as the index into the workout's days list; 0 is the
     * starting test and 31 the final challenge. Only read in this class.
     */
    public static int dayNumber;
    /**
     * Static, so one running Timer outlives a rebuilt fragment instance; every stop path cancels,
     * purges and nulls it, and a non-null value is what makes the start button act as STOP.
     */
    static Timer countDownTimer;
    /**
     * Target rep count for an ordinary reps day, set in onStart and reused for the share text and
     * the congratulations dialog.
     */
    public static int reps;
    /**
     * -1 means no value yet, and 0 means a countdown has run out. Any other value is the live
     * count. popBackStack, backPressed and onDestroy of a removed screen put it back to -1 so the
     * next workout starts fresh.
     */
    public static int secondsRemaining = -1;
    /**
     * Created on the first beep in playSound and released in onDestroy.
     */
    MediaPlayer mp;
    /**
     * True while a Timer has been started and not paused with STOP. onStart uses it with
     * secondsRemaining to resume ticking after onStop or after the view is rebuilt.
     */
    public static boolean countDownTimerStarted = false;

    /**
     * True makes each tick count up from 0, as in the timed starting test and final challenge;
     * false counts down to the finished view. Static, so a value stays until another branch of
     * onStart sets it.
     */
    public static boolean increment;

    //Timer tick in milliseconds
    public static int second = AppConstants.SECOND;

    /**
     * The helper is built here so it gets the attached activity and the saved state.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uiHelper = new UiLifecycleHelper(getActivity(), callback);
        uiHelper.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
        ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.workout_fragment,
            container, false);

        // Fills the @InjectView fields through WorkoutFragment$$ViewInjector; without it every
        // widget field stays null.
        Views.inject(this, view);

        getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Registering on attach and unregistering on detach limits the @Subscribe methods to the
        // time this fragment is attached.
        OttoManager.getInstance().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        OttoManager.getInstance().unregister(this);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        uiHelper.onDestroy();
        if (mp != null) {
            mp.release();
            mp = null;
        }
        // A screen removed for good leaves no timer state behind, whichever button closed it.
        if (isRemoving()) {
            countDownTimerStarted = false;
            secondsRemaining = -1;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        uiHelper.onPause();
    }
    @Override
    public void onResume() {
        super.onResume();
        uiHelper.onResume();
        // Lets the hardware volume keys adjust the music stream, which the beep's MediaPlayer
        // plays on by default.
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);

    }
    @Override
    public void onStop() {
        super.onStop();
        // The Timer stops with the screen. countDownTimerStarted stays true, so onStart starts a
        // new one from secondsRemaining.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer.purge();
            countDownTimer = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Requests a new ad every time the screen starts.
        MMRequest request = new MMRequest();
        adView.setMMRequest(request);
        adView.getAd();

        // Listeners are set on every start; the yes and no icons share this fragment's onClick.
        startButton.setOnClickListener(startOnClick);
        yes.setOnClickListener(this);
        no.setOnClickListener(this);

        // Branch order matters: a finished count (0) is checked first so a rebuilt screen returns
        // to the yes or no question without beeping, then a running count resumes, and only then
        // is a fresh view prepared.
        if (Workout.getCurrentWorkout().type == AppConstants.TYPE_SINGLE) {

            if (secondsRemaining == 0) {
                //Time finished, allow the user to press to complete it
                showTimeFinishedView(false);
            } else if (Workout.getCurrentWorkout().repsTime == AppConstants.TYPE_TIME && secondsRemaining != -1 && countDownTimerStarted) {
                //Timer is counting down
                startCountdownTimer();
                startButton.setText("STOP");
                startButton.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.stop_button));

            } else if (Workout.getCurrentWorkout().repsTime == AppConstants.TYPE_TIME) {
                // Timed days split by dayNumber: 0 and 31 count up from zero and are saved when
                // stopped, any other day counts down from the plan's value.
                if (dayNumber == 0) {
                    //First day, Timed or Reps
                    if (Workout.getCurrentWorkout().repsTime == AppConstants.TYPE_TIME) {
                        //Timed Starting Test
                        increment = true;
                        viewTitle.setText("Starting Test");
                        viewDescription.setText("As long as you can");
                        viewTimeReps.setText(timeStringFromSeconds(0));

                    } else {
                        //Reps Starting Test
                        viewTitle.setText("As many as you can");
                        viewDescription.setVisibility(View.GONE);
                    }
                } else if (dayNumber == 31) {
                    //Final day, Timed or Reps
                    if (Workout.getCurrentWorkout().repsTime == AppConstants.TYPE_TIME) {
                        //Timed  Challenge
                        increment = true;
                        viewTitle.setText("Final Challenge");
                        viewDescription.setText("As long as you can!");
                        viewTimeReps.setText(timeStringFromSeconds(0));

                    } else {
                        //Reps  Challenge
                        viewTitle.setText("As many as you can");

                    }
                } else {
                    //Other than the first or last day and TIMED
                    increment = false;
                    viewTitle.setText("Day " + dayNumber);
                    viewDescription.setVisibility(View.GONE);

                    // A -1 entry in days marks a day off; pressing Done then completes the day
                    // through yesPressed with no timer.
                    if (Workout.getCurrentWorkout().days.get(dayNumber) == -1) {
                        startButton.setText("Done");
                        viewTimeReps.setText("Day Off");
                    } else {
                        // Only seeded when unset, so a count paused with STOP shows its remaining
                        // time here instead of the full value.
                        if (secondsRemaining == -1) {
                            secondsRemaining = UtilityMethods.getIncrementedValue(dayNumber);
                        }
                        viewTimeReps.setText(timeStringFromSeconds(secondsRemaining));
                    }


                }

            } else if (dayNumber == 0) {
                //Reps Starting Test, ask for the number done
                startButton.setText("Done");
                viewTitle.setText("Starting Test");
                viewDescription.setText("Do as many as you comfortably can");
                viewTimeReps.setText("How Many?");
                // Tapping the How Many? text opens a number picker with a minimum of 1; its choice
                // comes back through numberDialogSet and replaces this text, which getRepsValue
                // later parses.
                viewTimeReps.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NumberPickerBuilder numberPicker = new NumberPickerBuilder()
                                .setFragmentManager(getActivity().getSupportFragmentManager())
                                .setStyleResId(R.style.BetterPickersDialogFragment_Light).setMinNumber(1)
                                .setPlusMinusVisibility(View.INVISIBLE).setDecimalVisibility(View.INVISIBLE);
                        numberPicker.show();
                    }
                });
            } else if (dayNumber == 31) {
                //Reps Final Challenge, ask for the number done
                startButton.setText("Done");
                viewTitle.setText("Final Challenge");
                viewDescription.setText("Do as many as you can!");
                viewTimeReps.setText("How Many?");
                // Same picker as the starting test; the chosen value later becomes finalValue
                // instead of startingValue.
                viewTimeReps.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NumberPickerBuilder numberPicker = new NumberPickerBuilder()
                                .setFragmentManager(getActivity().getSupportFragmentManager())
                                .setStyleResId(R.style.BetterPickersDialogFragment_Light).setMinNumber(1)
                                .setPlusMinusVisibility(View.INVISIBLE).setDecimalVisibility(View.INVISIBLE);
                        numberPicker.show();
                    }
                });
            } else {
                //Other than the first or last day and REPS
                startButton.setText("Done");
                viewTitle.setText("Day " + dayNumber);
                viewDescription.setVisibility(View.GONE);
                // Day-off days show only a label; pressing Done on them reaches yesPressed through
                // startOnClick.
                if (dayNumber != 0 && Workout.getCurrentWorkout().days.get(dayNumber) != -1) {
                    reps = UtilityMethods.getIncrementedValue(dayNumber);
                    viewTimeReps.setText(reps + "reps");
                } else {
                    viewTimeReps.setText("Day Off");
                }
            }
        } else { //EXERCISE COMPLEX WORKOUT TYPE

            viewTitle.setText(String.format("Day %d", Workout.getCurrentWorkout().currentDay + 1));
            viewTitle.setText(getExercises().get(currentExerciseNumber()).name);
            viewDescription.setVisibility(View.GONE);

            // Complex targets scale the exercise base by the level multiplier; a multiplier of 1.5
            // and a base of 15 give 22.5, which the int casts below turn into 22.
            float multiplier = UtilityMethods.multiplierForLevel(Workout.getCurrentWorkout().level);

            float base = getExercises().get(currentExerciseNumber()).base;
            float calculated = multiplier * base;

            // A reps exercise needs only Done; a timed one follows the same finished, running,
            // fresh order as simple workouts.
            if (getExercises().get(currentExerciseNumber()).repsTime == AppConstants.COMPLEX_REPS) {
                //reps for complex workout
                viewTimeReps.setText(String.format("%dreps", (int) calculated));
                startButton.setText("Done");
            } else {
                if (secondsRemaining == 0) {
                    showTimeFinishedView(false);
                } else if (getExercises().get(currentExerciseNumber()).repsTime == AppConstants.COMPLEX_TIME && secondsRemaining != -1 && countDownTimerStarted) {
                    //Timer is counting down
                    startCountdownTimer();
                    startButton.setText("STOP");
                    startButton.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.stop_button));
                } else {
                    // Unlike simple workouts, a stopped complex countdown starts over here from
                    // the full duration. It counts down, whatever a starting test left in increment.
                    increment = false;
                    secondsRemaining = (int)calculated;
                    viewTimeReps.setText(UtilityMethods.timeStringFromSeconds((int)calculated));
                }
            }
        }


        //Decide whether to show the options menu
        if (Workout.getCurrentWorkout().type == AppConstants.TYPE_SINGLE) {
            if (Workout.getCurrentWorkout().days.get(dayNumber) != -1
                    && Workout.getCurrentWorkout().days.get(dayNumber) != -2
                    && Workout.getCurrentWorkout().days.get(dayNumber) != -3) {
                setHasOptionsMenu(true);
            } else {
                setHasOptionsMenu(false);
            }
        } else {
            setHasOptionsMenu(true);

        }

        // Reports a screen view on every start, including each return to this screen.
        Analytics.sendScreen(getActivity(), "WorkoutFragment");

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        getActivity().getMenuInflater().inflate(R.menu.workout, menu);
    }

    /**
     * Splits whole seconds into minutes and zero-padded seconds: 125 gives seconds 5 and minutes
     * (125 - 5) / 60 = 2, so "2m 05s". The parameter shadows the static field, so only the passed
     * value is formatted.
     */
    public static String timeStringFromSeconds(int secondsRemaining) {
        int seconds = secondsRemaining % 60;
        int minutes = (secondsRemaining - seconds) / 60;

        return String.format("%dm %02ds", minutes, seconds);
    }


    /**
     * For simple workouts the checks run in order: day off, reps starting test, reps final
     * challenge, other reps day, running timer, then starting a timer; the first match wins.
     */
    View.OnClickListener startOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (Workout.getCurrentWorkout().type == AppConstants.TYPE_SINGLE) {
                if (Workout.getCurrentWorkout().days.get(dayNumber) == -1) {
                    yesPressed();
                } else if (Workout.getCurrentWorkout().repsTime == AppConstants.TYPE_REPS && dayNumber == 0) {
                    //REPS - Starting Test
                    if (getRepsValue() != 0) {
                        Workout.getCurrentWorkout().startingValue = getRepsValue();
                        Database.getInstance(getActivity()).updateWorkoutStartingValue(Workout.getCurrentWorkout());

                        // After a test, progress points at the next day with no failures recorded,
                        // the same record yesPressed writes.
                        Workout.getCurrentWorkout().success.successDayNumber = dayNumber + 1;
                        Workout.getCurrentWorkout().success.successDayResult = false;
                        Workout.getCurrentWorkout().success.successDayFailNumber = 0;
                        Database.getInstance(getActivity()).updateWorkoutProgress(Workout.getCurrentWorkout());


                        popBackStack();
                    } else {
                        Toast.makeText(getActivity(), "You must enter reps to complete this test", Toast.LENGTH_SHORT).show();
                    }

                } else if (Workout.getCurrentWorkout().repsTime == AppConstants.TYPE_REPS && dayNumber == 31) {
                    //REPS - Final Challenge
                    if (getRepsValue() != 0) {
                        Workout.getCurrentWorkout().finalValue = getRepsValue();
                        Database.getInstance(getActivity()).updateWorkoutFinalValue(Workout.getCurrentWorkout());


                        Workout.getCurrentWorkout().success.successDayNumber = dayNumber + 1;
                        Workout.getCurrentWorkout().success.successDayResult = false;
                        Workout.getCurrentWorkout().success.successDayFailNumber = 0;
                        Database.getInstance(getActivity()).updateWorkoutProgress(Workout.getCurrentWorkout());

                        // The dontAskShare preference, stored from the share dialog's result,
                        // skips congratulations and leaves at once.
                        if (!PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("dontAskShare", false))
                            showCongratsDialog(true);
                        else
                            popBackStack();
                    } else {
                        Toast.makeText(getActivity(), "You must enter reps to complete this challenge", Toast.LENGTH_SHORT).show();
                    }

                } else if (Workout.getCurrentWorkout().repsTime == AppConstants.TYPE_REPS && dayNumber != 0) {
                    //REPS - NOT First Day so ask whether it was completed
                    showYesNoButtons();
                    viewTitle.setText("Did You Complete It?");

                } else if (countDownTimer != null) {
                    //If the counter is currently running
                    stopScreenOn();
                    countDownTimer.cancel();
                    countDownTimer.purge();
                    countDownTimer = null;
                    startButton.setText("START");
                    startButton.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.start_button));
                    // Clearing the flag keeps onStart from restarting ticks; secondsRemaining is
                    // kept, so an ordinary day resumes from it on START.
                    countDownTimerStarted = false;


                    //Stopped the timer, Stored the last value
                    if (increment && dayNumber == 0) {
                        //Starting Value Saved
                        Workout.getCurrentWorkout().startingValue = secondsRemaining;
                        // Saves the elapsed count set just above; stopping the starting test at 95
                        // seconds stores 95 as startingValue.
                        Database.getInstance(getActivity()).updateWorkoutStartingValue(Workout.getCurrentWorkout());

                        Workout.getCurrentWorkout().success.successDayNumber = dayNumber + 1;
                        Workout.getCurrentWorkout().success.successDayResult = false;
                        Workout.getCurrentWorkout().success.successDayFailNumber = 0;
                        Database.getInstance(getActivity()).updateWorkoutProgress(Workout.getCurrentWorkout());

                        secondsRemaining = -1;
                        popBackStack();

                    } else if (increment && dayNumber == 31){
                        //Final Value Saved
                        Workout.getCurrentWorkout().finalValue = secondsRemaining;

                        // Unlike the starting test, secondsRemaining is not reset here, so the
                        // congratulations dialog and the share text still see the final time until
                        // popBackStack clears it.
                        Database.getInstance(getActivity()).updateWorkoutFinalValue(Workout.getCurrentWorkout());

                        Workout.getCurrentWorkout().success.successDayNumber = dayNumber + 1;
                        Workout.getCurrentWorkout().success.successDayResult = false;
                        Workout.getCurrentWorkout().success.successDayFailNumber = 0;
                        Database.getInstance(getActivity()).updateWorkoutProgress(Workout.getCurrentWorkout());

                        if (!PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("dontAskShare", false))
                            showCongratsDialog(true);
                        else
                            popBackStack();
                    }
                } else {
                    //Countdown Timer
                    keepScreenOn();
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                        countDownTimer.purge();
                        countDownTimer = null;
                    }
                    // The Timer ticks once straight away (delay 0), so a countdown of 30 shows 29
                    // as soon as START is pressed.
                    startCountdownTimer();
                    startButton.setText("STOP");
                    // setBackground needs API 16, so older releases use setBackgroundDrawable.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        startButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.stop_button));
                    } else {
                        startButton.setBackground(getResources().getDrawable(R.drawable.stop_button));
                    }
                }

            } else { //EXERCISE COMPLEX WORKOUT TYPE

                // Complex reps exercises hide the start button once asked, so only yes or no can
                // finish them.
                if (getExercises().get(currentExerciseNumber()).repsTime == AppConstants.COMPLEX_REPS) {

                    showYesNoButtons();
                    viewTitle.setText("Did You Complete It?");
                    startButton.setVisibility(View.INVISIBLE);

                } else if (countDownTimer != null) {
                    //If the counter is currently running
                    stopScreenOn();
                    countDownTimer.cancel();
                    countDownTimer.purge();
                    countDownTimer = null;
                    startButton.setText("START");
                    startButton.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.start_button));
                    // Stopping a complex timer saves nothing to the Database.
                    countDownTimerStarted = false;


                } else {
                    //Countdown Timer
                    keepScreenOn();
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                        countDownTimer.purge();
                        countDownTimer = null;
                    }
                    startCountdownTimer();
                    startButton.setText("STOP");
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        startButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.stop_button));
                    } else {
                        startButton.setBackground(getResources().getDrawable(R.drawable.stop_button));
                    }
                }
            }
        }
    };

    @Subscribe
    public void numberDialogSet(NumberDialogSetEvent event) {
        // Writes the picked number as plain digits so getRepsValue can parse it back.
        viewTimeReps.setText(Integer.toString(event.number));
    }

    /**
     * Reads the count back from the displayed text: "12" gives 12, while "How Many?" throws
     * NumberFormatException and gives 0.
     */
    private int getRepsValue() {
        int reps;
        try {
            reps = Integer.parseInt(viewTimeReps.getText().toString());
        } catch (NumberFormatException e) {
            reps = 0;
        }

        return reps;
    }

    /**
     * Each exit path comes through here, so the static timer state is cleared before the previous
     * screen returns; only one back-stack entry is popped.
     */
    private void popBackStack() {
        countDownTimerStarted = false;
        secondsRemaining = -1;
        getActivity().getSupportFragmentManager().popBackStack();
    }

    @Subscribe
    public void markCompleteClicked(MarkCompleteEvent event) {
        // A simple day off completes at once; any other day asks for confirmation first.
        if (Workout.getCurrentWorkout().type == AppConstants.TYPE_SINGLE) {
            if (Workout.getCurrentWorkout().days.get(dayNumber) == -1) {
                yesPressed();
            } else {
                showMarkCompleteDialog();
            }
        } else {
            showMarkCompleteDialog();
        }
    }

    private void showMarkCompleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Mark Complete");
        builder.setMessage("Do you want to mark this workout as complete?");
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                yesPressed();
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Records success: a simple workout advances to dayNumber + 1 with a zero fail count and may
     * set a reminder; a complex workout stores true for the current exercise and leaves.
     */
    private void yesPressed() {
        if (Workout.getCurrentWorkout().type == AppConstants.TYPE_SINGLE) {
            Workout.getCurrentWorkout().success.successDayNumber = dayNumber + 1;
            Workout.getCurrentWorkout().success.successDayResult = false;
            Workout.getCurrentWorkout().success.successDayFailNumber = 0;
            Database.getInstance(getActivity()).updateWorkoutProgress(Workout.getCurrentWorkout());

            // The box is ticked by default in showYesNoButtons, so a reminder is set unless the
            // user unticks it.
            if (reminderCheck.isChecked()) {
                Log.d("Checked", "Setting Alarm");
                AlarmHelper.getInstance(getActivity()).setAlarmForWorkout(Workout.getCurrentWorkout().workoutId, -1L);
            }

            // A day off leaves without congratulations; other days show it unless dontAskShare is
            // set.
            if (Workout.getCurrentWorkout().days.get(dayNumber) == -1) {
                popBackStack();
            } else {
                if (!PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("dontAskShare", false))
                    showCongratsDialog(true);
                else
                    popBackStack();
            }
        } else { //EXERCISE COMPLEX WORKOUT TYPE
            ComplexWorkout.getInstance().exerciseResults.put(currentExerciseNumber(), true);
            popBackStack();
        }
    }

    private void noPressed() {
        // Clears keep-screen-on in case a countdown left it set.
        stopScreenOn();

        if (Workout.getCurrentWorkout().type == AppConstants.TYPE_SINGLE) {
            if (reminderCheck.isChecked()) {
                Log.d("Checked", "Setting Alarm");
                AlarmHelper.getInstance(getActivity()).setAlarmForWorkout(Workout.getCurrentWorkout().workoutId, -1L);
            }

            // The stored fail count picks the path: 0 and 1 become 1 and 2 and are saved, while 2
            // or more asks whether to go back a day, so a day's third failure is the first to ask.
            int failNum = Workout.getCurrentWorkout().success.successDayFailNumber;

            if (failNum >= 2) {
                //Ask if they want to go back a day
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Go back a day?");
                builder.setMessage("You have failed this day 3 or more time, go back a day?");
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        showCongratsDialog(false);
                    }
                });
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Going back stores dayNumber - 1 with the fail count reset to 0.
                        Workout.getCurrentWorkout().success.successDayNumber = dayNumber - 1;
                        Workout.getCurrentWorkout().success.successDayResult = false;
                        Workout.getCurrentWorkout().success.successDayFailNumber = 0;
                        Database.getInstance(getActivity()).updateWorkoutProgress(Workout.getCurrentWorkout());

                        dialog.dismiss();
                        showCongratsDialog(false);
                    }
                });

                AlertDialog dialog = builder.create();
                dialog.show();

            } else {
                //Dont go back a day but add a fail
                Workout.getCurrentWorkout().success.successDayNumber = dayNumber;
                Workout.getCurrentWorkout().success.successDayResult = false;
                Workout.getCurrentWorkout().success.successDayFailNumber = failNum + 1;
                Database.getInstance(getActivity()).updateWorkoutProgress(Workout.getCurrentWorkout());

                showCongratsDialog(false);
            }
        } else { //EXERCISE COMPLEX WORKOUT TYPE
            // Complex exercises record false for this exercise and leave without the
            // congratulations dialog.
            ComplexWorkout.getInstance().exerciseResults.put(currentExerciseNumber(), false);
            popBackStack();
        }
    }

    /**
     * Set when a countdown starts; stopping, finishing, back navigation and noPressed clear it.
     */
    private void keepScreenOn() {
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void stopScreenOn() {
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * The asset is opened as a file descriptor with its offset and length because it is packed
     * inside the APK; prepare runs synchronously before start.
     */
    private void playSound() {
        Log.d("MP", "Playing Sounds");
        if (mp == null) {
            mp = new MediaPlayer();
        }
        try {
            AssetFileDescriptor descriptor = getActivity().getAssets().openFd("beep.mp3");
            mp.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            descriptor.close();

            mp.setLooping(false);
            mp.prepare();
            mp.start();

            // Vibration sits inside the try, so if the beep asset cannot be opened the vibration
            // is skipped too.
            Vibrator v = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
            // Start without a delay
            // Vibrate for 100 milliseconds
            // Sleep for 100 milliseconds
            long[] pattern = {0, 100, 100, 200, 100, 100, 200, 100, 100, 200, 100, 100};

            // The '-1' here means to vibrate once, as '-1' is out of bounds in the pattern array
            v.vibrate(pattern, -1);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Only yes and no get this listener in onStart, so any view other than yes counts as no.
        if (v == yes) {
            yesPressed();
        } else {
            noPressed();
        }
    }

    private void showYesNoButtons() {
        yesNoButtons.setVisibility(View.VISIBLE);
        viewDescription.setVisibility(View.GONE);
        viewTimeReps.setVisibility(View.GONE);

        // The reminder box is shown, and pre-ticked, only for simple workouts, matching the alarm
        // calls in yesPressed and noPressed.
        if (Workout.getCurrentWorkout().type == AppConstants.TYPE_SINGLE) {
            reminderCheck.setVisibility(View.VISIBLE);
            reminderCheck.setChecked(true);
        }

    }

    /**
     * Forwards Facebook session changes to onSessionStateChange, which only logs them and shows a
     * toast when login fails.
     */
    private Session.StatusCallback callback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state,
            Exception exception) {
            onSessionStateChange(session, state, exception);
        }
    };

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Passes the saved state to the Facebook helper, pairing with uiHelper.onCreate.
        uiHelper.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK is handled; any other result leaves the screen as it is.
        if (resultCode == Activity.RESULT_OK) {

            // A dontAskAgainShare result always leaves the screen, a generic share opens the
            // system chooser and stays, and a Facebook share leaves once its dialog completes.
            if (requestCode == AppConstants.REQUEST_CODE_SHARE_DIALOG) {

                //Share choice result
                if (data != null && data.hasExtra("shareto")) {
                    switch (data.getIntExtra("shareto", -1)) {
                        case ShareDialog.FACEBOOK:
                            shareToFacebook();
                            break;
                        case ShareDialog.GENERIC:
                            Intent share = new Intent(Intent.ACTION_SEND);
                            share.setType("text/plain");

                            String message = "I just completed Day " + dayNumber + " of the " + Workout.getCurrentWorkout().planName + " using the #30DAYS app\n"
                                    + getSocialDescription() + "\n"
                                    + "www.workout-app.example";
                            share.putExtra(Intent.EXTRA_TEXT, message);
                            startActivity(Intent.createChooser(share, "Share with Friends"));
                            break;
                        default:
                            break;
                    }
                } else if (data != null && data.hasExtra("dontAskAgainShare")) {
                    boolean dontAskAgain = data.getBooleanExtra("dontAskAgainShare", false);

                    if (!dontAskAgain) {
                        popBackStack();
                    } else {
                        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putBoolean("dontAskShare", true);
                        editor.commit();

                        popBackStack();
                    }
                }


            } else if (requestCode != AppConstants.REQUEST_CODE_REMINDER_DIALOG) {
                uiHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback() {
                    @Override
                    public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
                        Log.e("Activity", String.format("Error: %s", error.toString()));
                    }

                    @Override
                    public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
                        Log.i("Activity", "Success!");

                        popBackStack();

                    }
                });
            }


        }
    }

    /**
     * Only logs the state, plus a toast when login fails; no sharing logic depends on it.
     */
    private void onSessionStateChange(Session session, SessionState state, Exception exception) {
        if (session != null) {
            switch (state) {
                case OPENED:
                    Log.d("Facebook", "onSessionStateChange : Facebook state OPENED - logged in");
                    break;

                case OPENING:
                    Log.d("Facebook", "onSessionStateChange : Facebook state OPENING");
                    break;

                case CLOSED:
                    Log.d("Facebook", "onSessionStateChange : Facebook state CLOSED - logged out");
                    break;

                case CLOSED_LOGIN_FAILED:
                    Log.d("Facebook", "onSessionStateChange : Facebook state CLOSED_LOGIN_FAILED");
                    Toast.makeText(getActivity(), "Facebook Signin Failed", Toast.LENGTH_SHORT).show();
                    break;

                case CREATED_TOKEN_LOADED:
                    Log.d("Facebook", "onSessionStateChange : Facebook state CREATED_TOKEN_LOADED");
                    break;

                case CREATED:
                    Log.d("Facebook", "onSessionStateChange : Facebook state CREATED");
                    break;

                default:
                    Log.d("Facebook", "onSessionStateChange : Facebook state OTHER - " + session.getState());

            }
        } else {
            Log.d("Facebook", "Facebook session is null");
        }

    }

    /**
     * Accepts a Facebook app at version 3.5 or later by parsing versionName: "3.5.2" gives major 3
     * and minor 5, so true; "3.4" gives minor 4, so false; "4.0" is true on the major alone; a
     * missing app gives false.
     */
    boolean canShareToFacebook() {
        PackageManager pm = getActivity().getPackageManager();

        boolean canPost = false;

        try {
            PackageInfo info = pm.getPackageInfo("com.facebook.katana", PackageManager.GET_ACTIVITIES);
            String versionName = info.versionName;

            Log.d("Facebook Version Name", versionName);

            String firstNumber = versionName.substring(0, versionName.indexOf("."));

            int majorVersion = Integer.parseInt(firstNumber);

            if (majorVersion == 3) {
                Log.d("Version", "Equal to 3 (" + majorVersion + ")");

                String afterMajor = versionName.substring(versionName.indexOf(".") + 1);

                int minorVersion;

                if (afterMajor.contains(".")) {
                    minorVersion = Integer.parseInt(afterMajor.substring(0, afterMajor.indexOf(".")));
                } else {
                    minorVersion = Integer.parseInt(afterMajor.substring(0));
                }

                if (minorVersion >= 5) {
                    canPost = true;
                } else {
                    canPost = false;
                }
            } else if (majorVersion > 3) {
                canPost = true;
                Log.d("Version", "More than 3 (" + majorVersion + ")");
            } else {
                canPost = false;
            }

        } catch (PackageManager.NameNotFoundException e) {
            canPost = false;
        }

        return canPost;
    }

    /**
     * Timed final challenges quote secondsRemaining, while other timed days use the planned time
     * from getIncrementedValue, not the counter, which is 0 after a finished countdown; reps final
     * challenges quote finalValue and other reps days the static reps.
     */
    private String getSocialDescription() {
        int seconds = UtilityMethods.getIncrementedValue(dayNumber);
        String s;

        if (Workout.getCurrentWorkout().repsTime == AppConstants.TYPE_TIME) {
            if (dayNumber == 31) {
                s = "As Long As You Can (" + timeStringFromSeconds(secondsRemaining) + "). Get the app on iOS and Android";
            } else {

                s = "Day " + dayNumber + " (" + timeStringFromSeconds(seconds) + "). Get the app on iOS and Android";
            }
        } else {
            if (dayNumber == 31) {
                s = "As Many As You Can (" + Workout.getCurrentWorkout().finalValue + "). Get the app on iOS and Android";
            } else {
                s = "Day " + dayNumber + " (" + reps + "reps). Get the app on iOS and Android";
            }
        }

        return s;
    }

    /**
     * Builds an Open Graph workout object carrying the share text, wraps it in a complete action
     * and presents the native share dialog; tracking the pending call lets onActivityResult route
     * the result back through the helper.
     */
    private void shareToFacebook() {
        String stringForPost = getSocialDescription();

        OpenGraphObject typed = OpenGraphObject.Factory
                .createForPost("thirtydaysapp:workout");

        typed.setProperty("title", "30DAYS - " + Workout.getCurrentWorkout().planName);
        typed.setProperty("image", "http://i.imgur.com/K8w6ljn.png");
        typed.setProperty("url", "http://www.workout-app.example/mobiletest.php");
        typed.setProperty("description", stringForPost);

        OpenGraphAction ogAction = GraphObject.Factory
                .create(OpenGraphAction.class);
        ogAction.setProperty("workout", typed);


        // Create the Native Dialog parameters object for
        // the share dialog, with our Type object
        FacebookDialog shareDialog = new FacebookDialog.OpenGraphActionDialogBuilder(
                getActivity(), ogAction, "thirtydaysapp:complete", "workout")
                .build();


        // Show the dialog
        uiHelper.trackPendingDialogCall(shareDialog.present());

    }

    /**
     * No leaves the screen, Yes goes straight to shareToFacebook.
     */
    private void showFacebookAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Share To Facebook");
        builder.setMessage("Share your achievement, get encouragement from your friends");

        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                popBackStack();
            }
        });

        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                shareToFacebook();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Shows the counter for timed workouts and reps for reps workouts; targeting this fragment
     * with the congratulations request code lets the dialog's result reach onActivityResult.
     */
    private void showCongratsDialog(boolean success) {

        CongratulationsDialog congratulationsDialog = CongratulationsDialog.newInstance(success,
                Workout.getCurrentWorkout().repsTime == AppConstants.TYPE_TIME ? secondsRemaining : reps,
                false);

        congratulationsDialog.setTargetFragment(this, AppConstants.REQUEST_CODE_CONGRATULATIONS_DIALOG);
        congratulationsDialog.show(getActivity().getSupportFragmentManager(), "dialog");
    }

    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
        // Only echoes the picked time in a toast.
        Toast.makeText(getActivity(), "Hour: " + hourOfDay + " Min: " + minute, Toast.LENGTH_SHORT).show();
    }

    /**
     * Ticks run on the Timer's own thread and are posted to the UI thread, where the views and the
     * static count are changed; any earlier timer must be cancelled first, since this replaces the
     * only reference to it.
     */
    private void startCountdownTimer() {
        countDownTimer = new Timer();
        countDownTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {

                Activity activity = getActivity();


                // Ticks that arrive after the fragment has left its activity are dropped.
                if (activity != null) {

                    Runnable runnable = new Runnable() {
                        public void run() {
                            Log.d("TIMER", "FIRED");
                            //Increment or decrement the time
                            if (increment) {
                                secondsRemaining++;
                                viewTimeReps.setText(timeStringFromSeconds(secondsRemaining));
                            } else {
                                secondsRemaining--;
                                // Counting down from 1 shows 0m 00s on one tick; the next tick
                                // reaches -1, is set back to 0 and ends the count with a beep.
                                if (secondsRemaining >= 0) {
                                    viewTimeReps.setText(timeStringFromSeconds(secondsRemaining));
                                } else {
                                    //Time is up
                                    secondsRemaining = 0;
                                    showTimeFinishedView(true);
                                }
                            }
                        }
                    };

                    try {
                        activity.runOnUiThread(runnable);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        }, 0, second);

        // Set after scheduling so onStart resumes this count if the screen stops and starts again.
        countDownTimerStarted = true;
    }

    @Subscribe
    public void backPressed(BackPressedEvent event) {
        // Back navigation cancels any running timer, lets the screen sleep again and clears the
        // stored time, so leaving mid-countdown does not resume it later.
        if (countDownTimer != null) {
            //Back was pressed, cleanup the timers
            stopScreenOn();
            countDownTimer.cancel();
            countDownTimer.purge();
            countDownTimer = null;

        }

        secondsRemaining = -1;

    }

    /**
     * Cancels the timer first so no tick runs after the question appears; playSounds is false when
     * onStart only restores the finished state.
     */
    private void showTimeFinishedView(boolean playSounds) {
        //Time is up
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer.purge();
            countDownTimer = null;
        }
        stopScreenOn();
        if (playSounds)
            playSound();
        showYesNoButtons();
        viewTitle.setText("Did You Complete It?");
        startButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Exercise list of the current complex day, taken from complexDays at currentDay.
     */
    private ArrayList<ComplexExercise> getExercises() {
        return Workout.getCurrentWorkout().complexDays.get(Workout.getCurrentWorkout().currentDay).exercises;
    }

    /**
     * Index of the exercise in progress, held by the ComplexWorkout singleton; it picks the
     * exercise and keys its result.
     */
    private int currentExerciseNumber() {
        return ComplexWorkout.getInstance().exerciseNumber;
    }

    @Subscribe
    public void congratsClosed(CongratsCloseEvent event) {
       // Closing the congratulations dialog leaves through popBackStack, which also clears the
       // timer state.
       popBackStack();
    }




}
