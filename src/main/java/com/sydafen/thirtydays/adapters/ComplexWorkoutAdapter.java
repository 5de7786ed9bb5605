/*
 * Lists the exercises for the current day of the current workout's complex plan, one row each,
 * with the exercise name, a target scaled by the workout level and a status icon. Each method
 * reads the shared Workout.getCurrentWorkout() and ComplexWorkout.getInstance() state on every
 * call and keeps no copy, so a row shows whatever currentDay, level and exerciseResults hold when
 * it is drawn. Rows are reused through a ViewHolder kept in the view tag.
 */
package com.sydafen.thirtydays.adapters;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydafen.thirtydays.R;
import com.sydafen.thirtydays.pojo.ComplexExercise;
import com.sydafen.thirtydays.pojo.ComplexWorkout;
import com.sydafen.thirtydays.pojo.Workout;
import com.sydafen.thirtydays.utils.AppConstants;
import com.sydafen.thirtydays.utils.UtilityMethods;

import java.util.ArrayList;

public class ComplexWorkoutAdapter extends BaseAdapter{
    
    Activity activity;
    
    public ComplexWorkoutAdapter(Activity activity){
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // The count follows the exercise list of the current day, so it changes whenever
        // currentDay changes.
        return getExercises().size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        LayoutInflater inflater = activity.getLayoutInflater();
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.complex_workout_adapter_row, null);
            viewHolder = new ViewHolder();
            viewHolder.title = (TextView)convertView.findViewById(R.id.title);
            viewHolder.image = (ImageView)convertView.findViewById(R.id.rightImage);
            convertView.setTag(viewHolder);
        } else
            viewHolder = (ViewHolder)convertView.getTag();
        // The target is the exercise's base times the level multiplier, truncated to int; for
        // example a base of 10 with a multiplier of 1.25 gives 12.5, shown as 12 reps or passed as
        // 12 to timeStringFromSeconds.
        float base = getExercises().get(position).base;
        
        float improvement = base * UtilityMethods.multiplierForLevel(Workout.getCurrentWorkout().level);
        
        String time;
        if (getExercises().get(position).repsTime == AppConstants.COMPLEX_REPS)
            time = String.format("%dreps", (int)improvement);
        else
            time = UtilityMethods.timeStringFromSeconds((int)improvement);
        
        viewHolder.title.setText(Html.fromHtml(UtilityMethods.divForExercise(getExercises().get(position).name, time)));
        
        // Results are keyed by row position: true shows a tick, false a cross and no entry a
        // circle; every branch sets the image, so a recycled row never keeps an old icon.
        if (ComplexWorkout.getInstance().exerciseResults.containsKey(position)) {
            boolean result = ComplexWorkout.getInstance().exerciseResults.get(position);
            
            if (result)
                viewHolder.image.setImageResource(R.drawable.complex_tick);
            else 
                viewHolder.image.setImageResource(R.drawable.complex_cross);
            
        } else 
            viewHolder.image.setImageResource(R.drawable.complex_circle);
        
        return convertView;
    
    }
    
    private ArrayList<ComplexExercise> getExercises() {
        return Workout.getCurrentWorkout().complexDays.get(Workout.getCurrentWorkout().currentDay).exercises;
    }

    
    private class ViewHolder {
       TextView title;
       TextView progress;
       ImageView image;
    }
}
