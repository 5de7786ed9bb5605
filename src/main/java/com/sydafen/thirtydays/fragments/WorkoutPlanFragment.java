/*
 * Shows the day grid of the current workout and routes taps on days. onCreateView binds the views
 * and leaves the screen when there is no current workout. onResume then picks one of three
 * adapters by workout type, reusing any adapter built earlier, and scrolls to the day reached.
 * onItemClick offers to redo an earlier day, starts the current day, or refuses later days, and
 * reports the choice by posting events on the shared bus. The fragment stays registered on that
 * bus from attach to detach, so a closing day-off dialog triggers dayOffClosed, which records the
 * result and refreshes the grid.
 */
package com.sydafen.thirtydays.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.InjectView;
import butterknife.Views;

import com.sydafen.thirtydays.R;
import com.sydafen.thirtydays.adapters.WorkoutPlanAdapter;
import com.sydafen.thirtydays.adapters.WorkoutPlanComplexAdapter;
import com.sydafen.thirtydays.adapters.WorkoutPlanSequenceAdapter;
import com.sydafen.thirtydays.dialogs.DayOffDialog;
import com.sydafen.thirtydays.events.ComplexWorkoutPlanItemClickedEvent;
import com.sydafen.thirtydays.events.DayOffClosedEvent;
import com.sydafen.thirtydays.events.OttoManager;
import com.sydafen.thirtydays.events.SequenceWorkoutPlanItemClickedEvent;
import com.sydafen.thirtydays.events.WorkoutPlanItemClickedEvent;
import com.sydafen.thirtydays.pojo.ComplexWorkout;
import com.sydafen.thirtydays.pojo.Workout;
import com.sydafen.thirtydays.utils.Analytics;
import com.sydafen.thirtydays.utils.AppConstants;
import com.sydafen.thirtydays.utils.Database;
import com.squareup.otto.Subscribe;

import java.util.HashMap;

public class WorkoutPlanFragment extends Fragment implements AdapterView.OnItemClickListener {

    @InjectView(R.id.gridView)
    GridView gridView;
    @InjectView(R.id.title)
    TextView title;
    /**
     * Built lazily in onResume and kept across resumes; only the one matching the workout type is
     * ever set on the grid.
     */
    WorkoutPlanAdapter workoutPlanAdapter;
    WorkoutPlanComplexAdapter workoutPlanComplexAdapter;
    WorkoutPlanSequenceAdapter workoutPlanSequenceAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.workout_plan_fragment, container, false);
        Views.inject(this, view);

        // Without a current workout the back stack is popped, and the view is returned before the
        // menu, action bar or orientation is set up; onResume repeats this null check.
        if (Workout.getCurrentWorkout() != null) {
            title.setText(Workout.getCurrentWorkout().planName);
        } else {
            getActivity().getSupportFragmentManager().popBackStack();
            return view;
        }

        // Only non-sequence workouts get the options menu, which onCreateOptionsMenu inflates from
        // R.menu.plan.
        if (Workout.getCurrentWorkout().type != AppConstants.TYPE_SEQUENCE)
            setHasOptionsMenu(true);
        else
            setHasOptionsMenu(false);

        getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);

        // SCREEN_ORIENTATION_USER lets the user's own rotation setting decide the orientation on
        // this screen.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Registering here and unregistering in onDetach means dayOffClosed receives events for as
        // long as the fragment is attached.
        OttoManager.getInstance().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        OttoManager.getInstance().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // With no current workout, onCreateView has already left this screen.
        if (Workout.getCurrentWorkout() == null) return;

        // If the type matches none of the three constants, no adapter is set, but the click
        // listener below is still attached.
        if (Workout.getCurrentWorkout().type == AppConstants.TYPE_SINGLE) {
            if (workoutPlanAdapter == null) {
                workoutPlanAdapter = new WorkoutPlanAdapter(getActivity());
            }
            gridView.setAdapter(workoutPlanAdapter);
            workoutPlanAdapter.notifyDataSetChanged();
        } else if (Workout.getCurrentWorkout().type == AppConstants.TYPE_MULTIPLE) {
            if (workoutPlanComplexAdapter == null) {
                workoutPlanComplexAdapter = new WorkoutPlanComplexAdapter(getActivity());
            }
            gridView.setAdapter(workoutPlanComplexAdapter);
            workoutPlanComplexAdapter.notifyDataSetChanged();
        } else if (Workout.getCurrentWorkout().type == AppConstants.TYPE_SEQUENCE) {
            if (workoutPlanSequenceAdapter == null) {
                workoutPlanSequenceAdapter = new WorkoutPlanSequenceAdapter(getActivity());
            }
            gridView.setAdapter(workoutPlanSequenceAdapter);
            workoutPlanSequenceAdapter.notifyDataSetChanged();
        }

        // Taps go to onItemClick. Below, a successDayNumber of 5 scrolls the grid to position 4,
        // while 0 leaves the grid at its top.
        gridView.setOnItemClickListener(this);

        // Show what day the user is on
        if (Workout.getCurrentWorkout().success.successDayNumber > 0)
            gridView.setSelection(Workout.getCurrentWorkout().success.successDayNumber - 1);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        getActivity().getMenuInflater().inflate(R.menu.plan, menu);
    }

    @Override
    public void onStart() {
        super.onStart();
        Analytics.sendScreen(getActivity(), "WorkoutPlanFragment");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // currentDay is set to the tapped position before any check, so it changes even when the
        // tap is refused or the restart is declined.
        Workout.getCurrentWorkout().currentDay = position;
        if (Workout.getCurrentWorkout().type == AppConstants.TYPE_SINGLE) {
            // Positions below successDayNumber are days already passed. With successDayNumber 5,
            // tapping 2 asks about a restart, tapping 5 starts that day, and tapping 6 shows the
            // toast.
            if (position < Workout.getCurrentWorkout().success.successDayNumber) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Restart?");
                builder.setMessage("Do you want to restart the workout from this day?");
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Restart
                        Workout.getCurrentWorkout().success.successDayNumber = position;
                        // The tapped day becomes the day reached again, with its result flag and
                        // fail count cleared.
                        Workout.getCurrentWorkout().success.successDayResult = false;
                        Workout.getCurrentWorkout().success.successDayFailNumber = 0;
                        // Progress is saved through Database before the event is posted.
                        Database.getInstance(getActivity()).updateWorkoutProgress(Workout.getCurrentWorkout());
                        dialog.dismiss();
                        OttoManager.getInstance().post(new WorkoutPlanItemClickedEvent(position));
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            } else if (position == Workout.getCurrentWorkout().success.successDayNumber) {
                // A value of -1 in days marks a day off, so the day-off dialog opens instead of
                // posting an event.
                if (Workout.getCurrentWorkout().days.get(position) == -1)
                    showDayOffDialog();
                else
                    OttoManager.getInstance().post(new WorkoutPlanItemClickedEvent(position));
            } else {
                Toast.makeText(getActivity(), "You need to complete the previous days first", Toast.LENGTH_SHORT).show();
            }
        } else if (Workout.getCurrentWorkout().type == AppConstants.TYPE_MULTIPLE) {
            // Multiple-exercise workouts follow the same earlier, current and later rules, but
            // they read complexDays instead of days.
            if (position < Workout.getCurrentWorkout().success.successDayNumber) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Restart?");
                builder.setMessage("Do you want to restart the workout from this day?");
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Restart
                        Workout.getCurrentWorkout().success.successDayNumber = position;
                        Workout.getCurrentWorkout().success.successDayResult = false;
                        Workout.getCurrentWorkout().success.successDayFailNumber = 0;
                        Database.getInstance(getActivity()).updateWorkoutProgress(Workout.getCurrentWorkout());
                        dialog.dismiss();

                        // After a restart, a day-off day opens the day-off dialog instead of
                        // starting exercises.
                        if (Workout.getCurrentWorkout().complexDays.get(position).dayOff == false) {
                            // The ComplexWorkout singleton is cleared and then filled with the day
                            // position, an empty result map and the current workout, so whatever
                            // handles the event starts from that day's fresh state.
                            ComplexWorkout.getInstance().clear();
                            ComplexWorkout.getInstance().exerciseNumber = position;
                            ComplexWorkout.getInstance().exerciseResults = new HashMap<>();
                            ComplexWorkout.getInstance().workout = Workout.getCurrentWorkout();
                            OttoManager.getInstance().post(new ComplexWorkoutPlanItemClickedEvent(position));
                        } else {
                            showDayOffDialog();
                        }
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            } else if (position == Workout.getCurrentWorkout().success.successDayNumber) {
                // A day off is read from the day's ComplexDay flag, not from a -1 value.
                if (Workout.getCurrentWorkout().complexDays.get(position).dayOff == false) {
                    ComplexWorkout.getInstance().clear();
                    ComplexWorkout.getInstance().exerciseNumber = position;
                    ComplexWorkout.getInstance().exerciseResults = new HashMap<>();
                    ComplexWorkout.getInstance().workout = Workout.getCurrentWorkout();
                    OttoManager.getInstance().post(new ComplexWorkoutPlanItemClickedEvent(position));
                } else {
                    showDayOffDialog();
                }
            } else {
                Toast.makeText(getActivity(), "You need to complete the previous days first", Toast.LENGTH_SHORT).show();
            }
        } else if (Workout.getCurrentWorkout().type == AppConstants.TYPE_SEQUENCE) {
            // Sequence workouts have no progress gate: any day posts its event directly.
            OttoManager.getInstance().post(new SequenceWorkoutPlanItemClickedEvent(position));
        }
    }

    /**
     * Opens DayOffDialog with this fragment as its target, under request code
     * REQUEST_CODE_DAY_OFF_DIALOG, in the activity's support fragment manager with tag "dialog".
     */
    private void showDayOffDialog() {
        DayOffDialog dialog = DayOffDialog.newInstance();
        dialog.setTargetFragment(this, AppConstants.REQUEST_CODE_DAY_OFF_DIALOG);
        dialog.setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Holo_Light_Dialog);
        dialog.show(getActivity().getSupportFragmentManager(), "dialog");
    }

    /**
     * Passes true to ComplexWorkoutFragment.markSuccess, then refreshes the simple adapter for
     * single workouts and the complex adapter for every other type; both adapters are the ones
     * onResume created.
     */
    @Subscribe
    public void dayOffClosed(DayOffClosedEvent event) {
        ComplexWorkoutFragment.markSuccess(getActivity(), true);
        if (Workout.getCurrentWorkout().type == AppConstants.TYPE_SINGLE)
            workoutPlanAdapter.notifyDataSetChanged();
        else
            // Reload the grid
            workoutPlanComplexAdapter.notifyDataSetChanged();
    }

}
