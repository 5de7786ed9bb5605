/*
 * Shows the user's stored workouts in a grid backed by ActiveWorkoutsAdapter and reloads them from
 * Database on every resume and after each delete. A tap posts ActiveWorkoutCellClickedEvent with
 * the workout, and a tap on the empty-state view posts NoWorkoutPressedEvent; navigation is left
 * to subscribers on the Otto bus. A long press asks for confirmation before deleting. The fragment
 * also turns off the action bar's up arrow and adds the main menu.
 */
package com.sydafen.thirtydays.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.sydafen.thirtydays.R;
import com.sydafen.thirtydays.adapters.ActiveWorkoutsAdapter;
import com.sydafen.thirtydays.events.ActiveWorkoutCellClickedEvent;
import com.sydafen.thirtydays.events.NoWorkoutPressedEvent;
import com.sydafen.thirtydays.events.OttoManager;
import com.sydafen.thirtydays.pojo.Workout;
import com.sydafen.thirtydays.utils.Analytics;
import com.sydafen.thirtydays.utils.Database;

/**
 * The first screen: the user's workouts in a grid, or the no-workouts view when there are none.
 */
public class ActiveWorkoutsFragment extends Fragment implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {

    GridView gridView;
    View noWorkouts;
    ActiveWorkoutsAdapter activeWorkoutsAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.active_workouts_fragment, container, false);
        gridView = (GridView) view.findViewById(R.id.gridView);
        noWorkouts = view.findViewById(R.id.noWorkouts);
        // Without this call, onCreateOptionsMenu below is never invoked and the main menu is not
        // added.
        setHasOptionsMenu(true);

        // The adapter starts empty; the real list arrives in refresh, called from onResume.
        activeWorkoutsAdapter = new ActiveWorkoutsAdapter(getActivity());
        gridView.setAdapter(activeWorkoutsAdapter);
        gridView.setOnItemClickListener(this);
        gridView.setOnItemLongClickListener(this);

        noWorkouts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OttoManager.getInstance().post(new NoWorkoutPressedEvent());
            }
        });

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Analytics.sendScreen(getActivity(), "ActiveWorkoutsFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().getActionBar().setDisplayHomeAsUpEnabled(false);
        // Refreshing here rather than in onCreateView means coming back from adding or doing a
        // workout shows the current list and the current days.
        refresh();
    }

    /**
     * Reads the workouts again, so one added or deleted meanwhile shows.
     */
    private void refresh() {
        // Replaces the adapter's list with a fresh one from the database. notifyDataSetChanged is
        // what makes the grid redraw with the new list.
        activeWorkoutsAdapter.workouts = Database.getInstance(getActivity()).getWorkoutsForUser();
        activeWorkoutsAdapter.notifyDataSetChanged();
        // The empty-state view shows exactly when the new list is empty and hides otherwise.
        noWorkouts.setVisibility(activeWorkoutsAdapter.workouts.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        getActivity().getMenuInflater().inflate(R.menu.main, menu);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // The position indexes the adapter's current list, which matches the cells on screen
        // because refresh always notifies after replacing the list.
        OttoManager.getInstance().post(new ActiveWorkoutCellClickedEvent(activeWorkoutsAdapter.workouts.get(position)));
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
        // Captured as final so the Yes listener, which runs later, deletes the workout that was
        // pressed even if the list has been replaced in the meantime.
        final Workout workout = activeWorkoutsAdapter.workouts.get(position);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Delete Workout");
        builder.setMessage("Do you want to delete the " + workout.planName + " workout?");
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Deletes by id, then refresh reloads the list: the cell disappears and, if it was
                // the last one, the empty-state view appears.
                Database.getInstance(getActivity()).deleteWorkoutWithId(workout.workoutId);
                dialog.dismiss();
                refresh();
            }
        });
        builder.create().show();
        // Returning true consumes the long press, so no item click follows it.
        return true;
    }
}
