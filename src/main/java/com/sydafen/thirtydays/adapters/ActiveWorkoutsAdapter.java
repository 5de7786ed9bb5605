/*
 * Feeds a grid with one cell per stored workout. Each cell shows the plan name, the day the
 * workout has reached and the plan image, which Picasso fetches from the server's images path. The
 * owning fragment replaces the public workouts list and then calls notifyDataSetChanged. getView
 * reuses recycled cells through a ViewHolder kept in the view's tag, so each cell's child views
 * are looked up only once.
 */
package com.sydafen.thirtydays.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydafen.thirtydays.R;
import com.sydafen.thirtydays.pojo.Workout;
import com.sydafen.thirtydays.utils.AppConstants;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * One cell per workout of the user: plan name, plan image and the day it has reached.
 */
public class ActiveWorkoutsAdapter extends BaseAdapter {

    Activity activity;
    /**
     * Starts empty, so getCount is 0 until the fragment assigns the user's workouts. Grid
     * positions index straight into this list.
     */
    public ArrayList<Workout> workouts = new ArrayList<Workout>();

    public ActiveWorkoutsAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return workouts.size();
    }

    @Override
    public Object getItem(int i) {
        return workouts.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id the grid reports for a cell is the workout's database id, which is how callers
        // find a given workout's cell.
        return workouts.get(i).workoutId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        LayoutInflater inflater = activity.getLayoutInflater();
        ViewHolder viewHolder;
        // A null convertView means there is no recycled cell: inflate one and cache its views in
        // the tag. Otherwise the tag already holds the holder stored here earlier.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.active_workouts_adapter_row, null);
            viewHolder = new ViewHolder();
            viewHolder.title = (TextView)convertView.findViewById(R.id.title);
            viewHolder.progress = (TextView)convertView.findViewById(R.id.progress);
            viewHolder.image = (ImageView)convertView.findViewById(R.id.image);
            convertView.setTag(viewHolder);
        } else
            viewHolder = (ViewHolder)convertView.getTag();

        Workout workout = workouts.get(position);
        viewHolder.title.setText(workout.planName);

        // Simple plans start at day 0 (the starting test); the other types show days from 1.
        int day = workout.success.successDayNumber;
        // Example: a successDayNumber of 1 reads "Day 2" for any non-single type and "Day 1" for a
        // single one.
        if (workout.type != AppConstants.TYPE_SINGLE)
            day++;
        viewHolder.progress.setText("Day " + day);

        // The placeholder shows until the fetch completes. Loading into a recycled ImageView makes
        // Picasso drop the request the cell's earlier workout left pending.
        Picasso.with(activity).load(AppConstants.BASE_URL() + "/images/" + workout.planImage)
                .placeholder(R.drawable.placeholder)
                .into(viewHolder.image);

        return convertView;
    }

    private class ViewHolder {
        TextView title;
        TextView progress;
        ImageView image;
    }
}
