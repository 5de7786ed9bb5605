/*
 * Base class for the two add-workout tabs. A subclass only answers freeOrNot; this class loads the
 * matching plans from Database once, when the view is created, and shows them through
 * AddWorkoutAdapter. A tapped cell is posted on the Otto bus as AddWorkoutCellClickedEvent
 * carrying that plan. The fragment is registered on the bus from attach until detach.
 */
package com.sydafen.thirtydays.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.sydafen.thirtydays.R;
import com.sydafen.thirtydays.adapters.AddWorkoutAdapter;
import com.sydafen.thirtydays.events.AddWorkoutCellClickedEvent;
import com.sydafen.thirtydays.events.OttoManager;
import com.sydafen.thirtydays.utils.Database;

/**
 * Lists the free or the premium plans in a grid; a tap posts AddWorkoutCellClickedEvent.
 */
public abstract class AddWorkoutBaseFragment extends Fragment implements AdapterView.OnItemClickListener {

    GridView gridView;
    AddWorkoutAdapter addWorkoutAdapter;

    /**
     * True lists the free plans, false the premium ones.
     */
    public abstract boolean freeOrNot();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.add_workout_fragment, container, false);
        gridView = (GridView) view.findViewById(R.id.gridView);

        // Plans are read only here, so a change to them shows only after the view is created
        // again.
        addWorkoutAdapter = new AddWorkoutAdapter(getActivity(), Database.getInstance(getActivity()).getAllPlans(freeOrNot()));
        gridView.setAdapter(addWorkoutAdapter);
        gridView.setOnItemClickListener(this);

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Paired with the unregister in onDetach, so the bus holds this fragment only while it is
        // attached to an activity.
        OttoManager.getInstance().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        OttoManager.getInstance().unregister(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // Looks the plan up by position in the adapter's shared list, so the event carries exactly
        // the plan drawn in that cell.
        OttoManager.getInstance().post(new AddWorkoutCellClickedEvent(addWorkoutAdapter.plans.get(position)));
    }
}
