/*
 * Runs a timed sequence workout. A five-second spoken countdown comes first, then a per-second
 * exercise timer for each entry of the current workout's sequenceDays, and finally a completion
 * screen where the user taps yes or no. The start button toggles between running and pausing. Both
 * timers tick on Timer threads and post each tick to the UI thread, where running flags decide
 * whether the tick still applies. Yes or no updates the current workout's success fields, saves
 * them through Database and, if ticked, sets the reminder alarm again before showing a
 * congratulations dialog. A CongratsCloseEvent from the event bus, registered between onAttach and
 * onDetach, pops the back stack and sets secondsRemaining to -1, so the next onStart begins from
 * the first exercise.
 */
package com.sydafen.thirtydays.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.InjectView;
import butterknife.Views;

import com.millennialmedia.android.MMAdView;
import com.millennialmedia.android.MMRequest;
import com.sydafen.thirtydays.R;
import com.sydafen.thirtydays.dialogs.CongratulationsDialog;
import com.sydafen.thirtydays.events.CongratsCloseEvent;
import com.sydafen.thirtydays.events.MarkCompleteEvent;
import com.sydafen.thirtydays.events.OttoManager;
import com.sydafen.thirtydays.pojo.Workout;
import com.sydafen.thirtydays.utils.AlarmHelper;
import com.sydafen.thirtydays.utils.AppConstants;
import com.sydafen.thirtydays.utils.Database;
import com.squareup.otto.Subscribe;

import java.io.IOException;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class SequenceWorkoutFragment extends Fragment implements View.OnClickListener, TextToSpeech.OnInitListener  {
    private static final int MY_DATA_CHECK_CODE = 1234;
    @InjectView(R.id.seconds)
    TextView seconds;
    @InjectView(R.id.circle)
    RelativeLayout circle;
    @InjectView(R.id.currentExercise)
    TextView currentExercise;
    @InjectView(R.id.nextExercise)
    TextView nextExercise;
    @InjectView(R.id.startButton)
    Button start;
    @InjectView(R.id.countdown)
    TextView countdown;
    @InjectView(R.id.mainView)
    LinearLayout mainView;
    @InjectView(R.id.completedView)
    LinearLayout completedView;
    @InjectView(R.id.yes)
    ImageView yes;
    @InjectView(R.id.no)
    ImageView no;
    @InjectView(R.id.reminderCheck)
    CheckBox reminderCheck;
    @InjectView(R.id.adView)
    MMAdView adView;

    /**
     * Seconds left in the current exercise, -1 until onStart loads the first one. The value is
     * kept across a pause so resuming continues where it stopped.
     */
    int secondsRemaining = -1;
    /**
     * Index into the current workout's sequenceDays for the exercise on screen. Only onStart
     * resets it to 0, when a new workout is set up, and only animateNext advances it.
     */
    int currentExerciseNumber;
    /**
     * Each running flag is set when its timer is scheduled and cleared when it is cancelled.
     * Runnables already queued on the UI thread check the flag, so a tick posted just before a
     * pause does nothing. startPressed treats either flag as running and pauses.
     */
    boolean countdownTimerRunning = false;
    boolean exerciseTimerRunning = false;
    /**
     * Counts from 5 to -1. Each tick decrements first and shows the value plus one, so the display
     * reads 5, 4, 3, 2, 1, and the sixth tick ends the countdown.
     */
    int countdownSecondsRemaining;

    /**
     * A new Timer is built on every start, because a cancelled java.util.Timer cannot be scheduled
     * again.
     */
    Timer countdownTimer;
    Timer exerciseTimer;

    TextToSpeech tts;

    /**
     * Created lazily by playSound and released in onDestroyView.
     */
    MediaPlayer mp;

    /**
     * Static, so it is shared by every instance. It indexes the workout's days and sets the
     * success day numbers in yesPressed and noPressed.
     */
    public static int dayNumber;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.sequence_workout_fragment, container, false);
        // Views.inject fills the @InjectView fields from the layout, and the listener calls below
        // need those fields set.
        Views.inject(this, layout);

        start.setOnClickListener(this);
        yes.setOnClickListener(this);
        no.setOnClickListener(this);

        // The screen stays awake for the whole workout. yesPressed, noPressed and onDestroyView
        // clear the flag.
        keepScreenOn();
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        return layout;
    }

    @Override
    public void onStart() {
        super.onStart();
        setHasOptionsMenu(true);

        // Setup of a new workout; a return to a running or paused one keeps its place.
        if (secondsRemaining == -1) {
            currentExerciseNumber = 0;
            // Starts at the first exercise. sequenceDays must hold at least one entry or get(0)
            // throws.
            secondsRemaining = Workout.getCurrentWorkout().sequenceDays.get(currentExerciseNumber).seconds;
            seconds.setText(Integer.toString(secondsRemaining));
            currentExercise.setText(Workout.getCurrentWorkout().sequenceDays.get(currentExerciseNumber).name.toUpperCase());
            // With a single exercise there is no next one, so FINISHED is shown instead.
            if (currentExerciseNumber+1 < Workout.getCurrentWorkout().sequenceDays.size()) {
                nextExercise.setText(Workout.getCurrentWorkout().sequenceDays.get(currentExerciseNumber+1).name.toUpperCase());
            } else {
                nextExercise.setText("FINISHED");
            }
        }

        // A new engine is created on every start and shut down in onStop. onInit nulls it on
        // failure, which is why every speak call checks for null.
        tts = new TextToSpeech(this.getActivity(), this);

        // A fresh ad request is made on every start.
        MMRequest request = new MMRequest();
        adView.setMMRequest(request);
        adView.getAd();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The field is null here when onInit has already dropped a failed engine.
        if (tts != null) {
            tts.shutdown();
            tts = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Leaving the workout stops its timers, lets the screen sleep again and frees the player.
        countdownTimerRunning = false;
        exerciseTimerRunning = false;
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        if (exerciseTimer != null) {
            exerciseTimer.cancel();
            exerciseTimer = null;
        }
        stopScreenOn();
        if (mp != null) {
            mp.release();
            mp = null;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registration is what lets markCompleteClicked and congratsClosed receive bus events.
        // onDetach unregisters, so events posted while detached do not reach this fragment.
        OttoManager.getInstance().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        OttoManager.getInstance().unregister(this);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.startButton:
                startPressed();
                break;
            case R.id.yes:
                yesPressed();
                break;
            case R.id.no:
                noPressed();
                break;
        }
    }

    /**
     * Toggles the workout. With no timer running it begins a fresh five-second countdown;
     * otherwise it pauses by cancelling whichever timer exists. secondsRemaining and
     * currentExerciseNumber are untouched, so after a pause the next start counts down from 5
     * again and then resumes the same exercise with its remaining seconds. A pause during the
     * countdown restarts that countdown.
     */
    private void startPressed() {
        if (!countdownTimerRunning && !exerciseTimerRunning) {
            start.setText("PAUSE");
            // setBackground exists only from API 16 (JELLY_BEAN), so older devices use
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                start.setBackgroundDrawable(getResources().getDrawable(R.drawable.stop_button));
            } else {
                start.setBackground(getResources().getDrawable(R.drawable.stop_button));
            }
            countdownSecondsRemaining = 5;
            countdown.setVisibility(View.VISIBLE);
            startCountdownTimer();
        } else {
            start.setText("START");
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                start.setBackgroundDrawable(getResources().getDrawable(R.drawable.start_button));
            } else {
                start.setBackground(getResources().getDrawable(R.drawable.start_button));
            }
            // purge drops the cancelled tasks, and nulling the field lets onDestroyView and the
            // next start see that no timer exists.
            if (countdownTimer != null) {
                countdownTimerRunning = false;
                countdownTimer.cancel();
                countdownTimer.purge();
                countdownTimer = null;
            }
            if (exerciseTimer != null) {
                exerciseTimerRunning = false;
                exerciseTimer.cancel();
                exerciseTimer.purge();
                exerciseTimer = null;
            }
        }
    }

    /**
     * The first tick runs at once and later ticks come once per AppConstants.SECOND, so 5 appears
     * and is spoken right away. When the count passes zero, the timer cancels itself from inside
     * its own tick and hands over to startExerciseTimer.
     */
    private void startCountdownTimer() {
        countdownTimerRunning = true;
        countdownSecondsRemaining = 5;
        countdown.setVisibility(View.VISIBLE);
        countdownTimer = new Timer();
        countdownTimer.scheduleAtFixedRate(new TimerTask() {

            @Override
            public void run() {
                // Timer threads must not touch views, so each tick is posted to the UI thread.
                // Ticks that arrive after the fragment is detached, or after the timer was
                // stopped, are skipped.
                final Activity activity = getActivity();
                if(activity != null)
                    try {
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                if (!countdownTimerRunning) return;
                                Log.d("COUNTDOWN TIMER", "FIRED");
                                countdownSecondsRemaining--;
                                // QUEUE_FLUSH drops any word still being spoken, so each number is
                                // said on its own tick.
                                if (countdownSecondsRemaining >= 0) {
                                    countdown.setText(Integer.toString(countdownSecondsRemaining+1));
                                    if (tts != null) {
                                        tts.speak(Integer.toString(countdownSecondsRemaining+1), TextToSpeech.QUEUE_FLUSH, null);
                                    }
                                } else {
                                    // Finished
                                    countdownSecondsRemaining = 0;
                                    countdown.setText(Integer.toString(countdownSecondsRemaining+1));
                                    Log.d("COUNTDOWN TIMER", "Finished");
                                    // Cancelling from inside one of the timer's own tasks stops
                                    // further ticks. The flag is also cleared, so a tick already
                                    // queued returns early.
                                    countdownTimer.cancel();
                                    countdownTimer.purge();
                                    countdownTimer = null;
                                    countdownTimerRunning = false;
                                    countdown.setVisibility(View.INVISIBLE);

                                    // Start exercise timer
                                    startExerciseTimer();
                                    if (tts != null) {
                                        tts.speak("Go", TextToSpeech.QUEUE_FLUSH, null);
                                    }
                                }
                            }
                        });
                    } catch (Exception e) {
                        // Only errors raised while posting are caught here. The posted runnable
                        // runs later on the UI thread, outside this try.
                        e.printStackTrace();
                    }
            }
        }, 0, AppConstants.SECOND);

    }

    /**
     * Counts secondsRemaining down once per tick. The first tick fires at once and decrements
     * before display, so a 30-second exercise shows 29 straight away and ends on the tick that
     * takes it to -1, about 30 periods later.
     */
    private void startExerciseTimer() {
        exerciseTimerRunning = true;
        exerciseTimer = new Timer();
        exerciseTimer.scheduleAtFixedRate(new TimerTask() {

            @Override
            public void run() {
                final Activity activity = getActivity();
                if(activity != null)
                    try {
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                if (!exerciseTimerRunning) return;
                                secondsRemaining--;
                                // The warning fires only on the tick that lands exactly on 10. An
                                // exercise shorter than 11 seconds, or one resumed with 10 or
                                // fewer seconds left, never hears it.
                                if (secondsRemaining == 10) {
                                    String speech = "10 seconds to go.";
                                    // The last exercise has no next name, so only the plain
                                    // warning is spoken.
                                    if (currentExerciseNumber+1 < Workout.getCurrentWorkout().sequenceDays.size()) {
                                        speech = "10 seconds to go. Up next " + Workout.getCurrentWorkout().sequenceDays.get(currentExerciseNumber + 1).name;
                                    }
                                    if (tts != null) {
                                        tts.speak(speech, TextToSpeech.QUEUE_FLUSH, null);
                                    }
                                }
                                // From 10 down the circle turns red, and animateNext sets it back
                                // to blue.
                                if (secondsRemaining <= 10) {
                                    circle.setBackgroundDrawable(getResources().getDrawable(R.drawable.red_circle));
                                }
                                if (secondsRemaining >= 0) {
                                    seconds.setText(Integer.toString(secondsRemaining));
                                } else {
                                    // Finished
                                    secondsRemaining = 0;
                                    seconds.setText(Integer.toString(secondsRemaining));
                                    Log.d("SECONDS TIMER", "Finished");
                                    exerciseTimerRunning = false;
                                    exerciseTimer.cancel();
                                    exerciseTimer.purge();
                                    exerciseTimer = null;

                                    // Indices run from 0 to size-1. With three exercises, indices
                                    // 0 and 1 lead to the next exercise, and finishing index 2
                                    // completes the workout.
                                    if (currentExerciseNumber < Workout.getCurrentWorkout().sequenceDays.size()-1) {
                                        // Animate to next exercise
                                        animateNext();
                                    } else {
                                        // Successful completion
                                        animateCompletion();
                                    }
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
            }
        }, 0, AppConstants.SECOND);

    }

    /**
     * Loads the next entry's full duration and labels, then runs a fresh five-second countdown
     * before the exercise timer starts again. The start button keeps showing PAUSE, and a press
     * during this countdown pauses it.
     */
    private void animateNext() {
        // get the next exercise number
        currentExerciseNumber++;
        circle.setBackgroundDrawable(getResources().getDrawable(R.drawable.blue_circle));

        secondsRemaining = Workout.getCurrentWorkout().sequenceDays.get(currentExerciseNumber).seconds;
        seconds.setText(Integer.toString(secondsRemaining));
        currentExercise.setText(Workout.getCurrentWorkout().sequenceDays.get(currentExerciseNumber).name.toUpperCase());
        String nextEx;
        if (currentExerciseNumber+1 < Workout.getCurrentWorkout().sequenceDays.size()) {
            nextEx = Workout.getCurrentWorkout().sequenceDays.get(currentExerciseNumber + 1).name.toUpperCase();
        } else {
            nextEx = "FINISHED";
        }
        nextExercise.setText(nextEx);

        startCountdownTimer();
    }

    /**
     * Swaps the timer screen for the yes/no completion view and beeps. Nothing more happens until
     * yes or no is tapped.
     */
    private void animateCompletion() {
        Log.d("SequenceWorkoutFragment", "animateCompletion");
        mainView.setVisibility(View.INVISIBLE);
        completedView.setVisibility(View.VISIBLE);

        playSound();
    }

    @Override
    public void onInit(int status) {

        // Called for the engine created in onStart. Setting the field to null on failure makes the
        // workout run on silently, since each speak call and onStop check for null.
        if (status == TextToSpeech.SUCCESS) {
            tts.setLanguage(Locale.getDefault()); // let's use phone's default language..
        }
        else {
            tts = null;
            Toast.makeText(getActivity(), "Failed to initialize TTS engine.", Toast.LENGTH_SHORT).show();
        }

    }

    @Subscribe
    public void markCompleteClicked(MarkCompleteEvent markCompleteEvent) {
        // For a single-type workout, a day whose entry in days is -1 is recorded straight away
        // with no dialog. Any other value, or any other workout type, asks first.
        if(Workout.getCurrentWorkout().type == AppConstants.TYPE_SINGLE) {
            if(Workout.getCurrentWorkout().days.get(dayNumber) == -1) {
                yesPressed(); //automatically add it
            } else {
                showMarkCompleteDialog();
            }
        } else {
            showMarkCompleteDialog();
        }
    }

    /**
     * Yes records the day through yesPressed. No only closes the dialog, and nothing is saved.
     */
    private void showMarkCompleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Mark Complete");
        builder.setMessage("Do you want to mark this workout as complete?");
        builder.setNegativeButton("No",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
        builder.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        yesPressed();
                        dialogInterface.dismiss();
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the workout menu. setHasOptionsMenu(true) in onStart is what makes the host call
        // this.
        getActivity().getMenuInflater().inflate(R.menu.workout, menu);
    }

    /**
     * Records a success: the success day number becomes dayNumber+1 and the fail count resets to
     * 0, then the whole workout is written with updateWorkoutProgress. For example, dayNumber 4
     * stores successDayNumber 5.
     */
    private void yesPressed() {
        stopScreenOn();

        // Update Success measure
        Workout.getCurrentWorkout().success.successDayNumber = dayNumber+1;
        Workout.getCurrentWorkout().success.successDayResult = false;
        Workout.getCurrentWorkout().success.successDayFailNumber = 0;
        Database.getInstance(getActivity()).updateWorkoutProgress(Workout.getCurrentWorkout());

        // If user needs alerts again, reset them
        if (reminderCheck.isChecked()) {
            Log.d("Checked", "Setting Alarm");
            AlarmHelper.getInstance(getActivity()).setAlarmForWorkout(Workout.getCurrentWorkout().workoutId, -1L);
        }

        showCongratsDialog(true);
    }

    /**
     * Records a miss: the day number stays at dayNumber and the fail count rises by one. Two
     * misses with dayNumber 4 and a starting count of 0 leave successDayNumber 4 and
     * successDayFailNumber 2.
     */
    private void noPressed() {
        stopScreenOn();

        // If user needs alerts again, reset them
        if (reminderCheck.isChecked()) {
            Log.d("Checked", "Setting Alarm");
            AlarmHelper.getInstance(getActivity()).setAlarmForWorkout(Workout.getCurrentWorkout().workoutId, -1L);
        }

        // increment fail
        int fails = Workout.getCurrentWorkout().success.successDayFailNumber;
        Workout.getCurrentWorkout().success.successDayNumber = dayNumber;
        Workout.getCurrentWorkout().success.successDayResult = false;
        Workout.getCurrentWorkout().success.successDayFailNumber = fails+1;
        Database.getInstance(getActivity()).updateWorkoutProgress(Workout.getCurrentWorkout());

        showCongratsDialog(false);
    }

    private void keepScreenOn() {
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Clearing a flag that is not set has no effect, so calling this from several paths does not
     * matter.
     */
    private void stopScreenOn() {
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Resetting to -1 first makes a later onStart on this same instance set up the workout from
     * its first exercise instead of resuming.
     */
    private void popBackStack() {
        secondsRemaining = -1;
        getActivity().getSupportFragmentManager().popBackStack();
    }

    private void showCongratsDialog(boolean yes) {
        // The yes flag passes the outcome to the dialog, which gets this fragment as its target
        // under the congratulations request code.
        CongratulationsDialog congratsDialog = CongratulationsDialog.newInstance(yes, 0, false);
        congratsDialog.setTargetFragment(this, AppConstants.REQUEST_CODE_CONGRATULATIONS_DIALOG);
        congratsDialog.show(getActivity().getSupportFragmentManager(), "dialog");
    }

    @Subscribe
    public void congratsClosed(CongratsCloseEvent event) {
        // Any CongratsCloseEvent on the bus while this fragment is attached leaves the workout
        // screen, wherever the event was posted from.
        popBackStack();
    }

    /**
     * The player is reused once created. The asset's offset and length are passed because an asset
     * file descriptor can point into a region of the APK rather than at a whole file.
     */
    private void playSound() {
        Log.d("MP", "Playing Sounds");
        if(mp == null) {
            mp = new MediaPlayer();
        }

        try {
            AssetFileDescriptor afd = getActivity().getAssets().openFd("beep.mp3");
            mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            mp.setLooping(false);

            // prepare blocks until the short clip is ready, and playback starts after that.
            mp.prepare();
            mp.start();

            // Add vibration
            Vibrator v = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
            // Start after 0ms, vibrate for 100ms, sleep for 100 ms, vibrate for 200 ms, sleep for 100ms
            long[] pattern = {0, 100, 100, 200, 100, 100, 200, 100, 100, 200, 100, 100};
            // The '-1' here means to vibrate once, as '-1' is out of bounds in the pattern array
            v.vibrate(pattern, -1);
        } catch (IOException ex) {
            // A missing or unreadable beep.mp3 skips both the sound and the vibration, since the
            // vibration comes after the file is opened in the same try.
            ex.printStackTrace();
        }
    }

}
