/*
 * Shows the current day's complex exercises in a grid and decides when the day counts as finished.
 * Tapping an exercise stores its index in the shared ComplexWorkout instance and posts an event.
 * Per-exercise results come from that instance's exerciseResults map, keyed by exercise index. On
 * every resume, once every index has a result, the congratulations dialog appears. From attach to
 * detach the fragment listens on the bus for back presses, mark-complete requests and the closing
 * of that dialog. markSuccess saves the day's progress through Database: a success advances the
 * saved day, a failure repeats it, and a third failure offers to go back one day.
 */
package com.sydafen.thirtydays.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.Views;

import com.sydafen.thirtydays.R;
import com.sydafen.thirtydays.adapters.ComplexWorkoutAdapter;
import com.sydafen.thirtydays.dialogs.CongratulationsDialog;
import com.sydafen.thirtydays.events.BackPressedEvent;
import com.sydafen.thirtydays.events.ComplexItemClickedEvent;
import com.sydafen.thirtydays.events.ComplexMarkCompleteEvent;
import com.sydafen.thirtydays.events.CongratsCloseEvent;
import com.sydafen.thirtydays.events.OttoManager;
import com.sydafen.thirtydays.pojo.ComplexExercise;
import com.sydafen.thirtydays.pojo.ComplexWorkout;
import com.sydafen.thirtydays.pojo.Workout;
import com.sydafen.thirtydays.utils.AppConstants;
import com.sydafen.thirtydays.utils.Database;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;

public class ComplexWorkoutFragment extends Fragment implements AdapterView.OnItemClickListener{

    boolean congratsShown;
    @InjectView(R.id.title)
    TextView title;
    @InjectView(R.id.gridView)
    GridView gridView;
    @InjectView(R.id.reminderCheck)
    CheckBox reminderCheck;
    /**
     * Created once and kept across onStart calls, so the grid gets the same adapter instance back
     * each time.
     */
    ComplexWorkoutAdapter complexWorkoutAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.complex_workout_fragment, container, false);
        Views.inject(this, view);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // currentDay is zero-based, so day index 0 is shown as Day 1.
        title.setText(String.format("Day %d", Workout.getCurrentWorkout().currentDay + 1));
        if (complexWorkoutAdapter == null) {
            complexWorkoutAdapter = new ComplexWorkoutAdapter(getActivity());
        }
        gridView.setAdapter(complexWorkoutAdapter);
        gridView.setOnItemClickListener(this);
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Not forced, so the dialog opens only when every exercise already has a result, for
        // example on returning after the last exercise is recorded.
        showCongratulations(false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registration lasts from attach to detach, which spans the view being created and
        // destroyed; unregistering in onDetach stops events from reaching a fragment that has been
        // removed.
        OttoManager.getInstance().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        OttoManager.getInstance().unregister(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // The index is set before posting because the event carries no data; the receiver has to
        // read exerciseNumber.
        ComplexWorkout.getInstance().exerciseNumber = position;
        OttoManager.getInstance().post(new ComplexItemClickedEvent());
    }

    /**
     * True when each index from 0 to n-1 has an entry, whether pass or fail. With no exercises the
     * loop never runs and the result is true.
     */
    private boolean isComplete() {
        boolean complete = true;

        for (int i = 0; i < getExercises().size(); i++) {
            if (!getSuccess().containsKey(i)) {
                complete = false;
            }
        }

        return complete;
    }

    /**
     * True only when each index has an entry and every entry is true. For three exercises with
     * {0:true, 1:true, 2:false}, or with index 2 missing, it is false. An empty exercise list
     * gives true.
     */
    private boolean isSuccess() {
        boolean success = true;

        for (int i = 0; i < getExercises().size(); i++) {
            if (!getSuccess().containsKey(i)) {
                success = false;
            } else if (!getSuccess().get(i)) {
                success = false;
            }
        }

        return success;
    }

    /**
     * True when at least one exercise index has any result; keys outside 0..n-1 are ignored, and
     * an empty list gives false.
     */
    private boolean isPartialComplete() {
        boolean partialComplete = false;

        for (int i = 0; i < getExercises().size(); i++) {
            if (getSuccess().containsKey(i)) {
                partialComplete = true;
            }
        }

        return partialComplete;
    }

    private ArrayList<ComplexExercise> getExercises() {
        // Looks up the day by currentDay in complexDays on every call; this and getSuccess read
        // shared singletons, so each check sees the latest state.
        return Workout.getCurrentWorkout().complexDays.get(Workout.getCurrentWorkout().currentDay).exercises;
    }

    private HashMap<Integer, Boolean> getSuccess() {
        return ComplexWorkout.getInstance().exerciseResults;
    }

    /**
     * Display the congrats dialog, pass in whether it was a success or not
     * depending on whether the force variable is set to true, for if the user has
     * pressed mark as complete.
     * @param force - whether to force the showing of the dialog or not
     */
    private void showCongratulations(boolean force) {
        // Without force, every exercise must be recorded; with force, the dialog shows whatever
        // the results are.
        if (force || isComplete()) {
            // First argument: when forced with no results at all it is true; otherwise it is
            // isSuccess(). So a forced close with {0:true} out of three exercises reports a fail.
            // The single & evaluates both sides, which has no effect here because neither side
            // changes state.
            CongratulationsDialog congratulationsDialog = CongratulationsDialog.newInstance(
                    (!isPartialComplete() & force) ? true : isSuccess(),
                    0,
                    reminderCheck.isChecked());
            congratulationsDialog.setTargetFragment(this, AppConstants.REQUEST_CODE_CONGRATULATIONS_DIALOG);
            congratulationsDialog.show(getActivity().getSupportFragmentManager(), "dialog");
        }
    }

    @Subscribe
    public void backPressed(BackPressedEvent event) {
        // Leaving with some results recorded shows a forced dialog and records a fail right away
        // in the same call, before the user answers; with no results, nothing happens.
        if (isPartialComplete()) {
            showCongratulations(true);
            markSuccess(getActivity(), false);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        getActivity().getMenuInflater().inflate(R.menu.complex_workout, menu);
    }

    @Subscribe
    public void markCompletePressed(ComplexMarkCompleteEvent event) {
        // Asks for confirmation before forcing. Yes shows the dialog even when nothing is
        // recorded, and that case counts as a success in showCongratulations.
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
                dialog.dismiss();
                showCongratulations(true);
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    @Subscribe
    public void congratsClosed(CongratsCloseEvent event) {
        // markSuccess returns true only when it showed the go-back dialog. Both of that dialog's
        // buttons pop the back stack themselves, so this pop runs only when no dialog was shown.
        if (!markSuccess(getActivity(), event.success)) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * Mark the current workout as success or fail and write to database, so that when is next opened
     * the user gets the correct workout.
     *
     * @param success - Whether the workout was a success or fail
     */
    public static boolean markSuccess(final FragmentActivity activity, boolean success) {
        // Returns true only when the go-back dialog is shown; that dialog then takes care of
        // leaving the screen.
        boolean dialogShown = false;
        if (success) {
            // A success saves the next day and clears the fail count. For example, currentDay 4
            // saves successDayNumber 5.
            Workout.getCurrentWorkout().success.successDayNumber = Workout.getCurrentWorkout().currentDay + 1;
            Workout.getCurrentWorkout().success.successDayResult = false;
            Workout.getCurrentWorkout().success.successDayFailNumber = 0;

            Database.getInstance(activity).updateWorkoutProgress(Workout.getCurrentWorkout());
        } else {
            // The count increases once per failure in the else branch, so 0 and 1 are the first
            // two failures, and a count of 2 or more means this is at least the third, which
            // triggers the offer to step back.
            if (Workout.getCurrentWorkout().success.successDayFailNumber >= 2) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("Go back a day?");
                builder.setMessage("You have failed this day 3 or more time, go back a day?");
                // No saves nothing, so the fail count stays at 2 or more and the next failure asks
                // again.
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        activity.getSupportFragmentManager().popBackStack();
                    }
                });

                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clamped at zero: currentDay 3 goes to 2, and currentDay 0 stays 0. The
                        // fail count is reset, so counting starts over on the earlier day.
                        int toDayNumber = (Workout.getCurrentWorkout().currentDay - 1) < 0 ? 0 : Workout.getCurrentWorkout().currentDay - 1;

                        Workout.getCurrentWorkout().success.successDayNumber = toDayNumber;
                        Workout.getCurrentWorkout().success.successDayResult = false;
                        Workout.getCurrentWorkout().success.successDayFailNumber = 0;

                        Database.getInstance(activity).updateWorkoutProgress(Workout.getCurrentWorkout());
                        dialog.dismiss();

                        activity.getSupportFragmentManager().popBackStack();
                    }
                });

                AlertDialog alertDialog = builder.create();
                alertDialog.show();
                dialogShown = true;
            } else {
                // Repeats the day: the saved day stays at currentDay, and the count rises by one.
                // For example, currentDay 4 with count 1 saves day 4 with count 2.
                Workout.getCurrentWorkout().success.successDayNumber = Workout.getCurrentWorkout().currentDay;
                Workout.getCurrentWorkout().success.successDayResult = false;
                Workout.getCurrentWorkout().success.successDayFailNumber = Workout.getCurrentWorkout().success.successDayFailNumber + 1;

                Database.getInstance(activity).updateWorkoutProgress(Workout.getCurrentWorkout());
            }
        }

        return dialogShown;
    }
}
