/*
 * Builds one row per day of the current workout's complex plan, titled from Day 1, listing that
 * day's exercises with level-scaled targets or showing a day-off label. After the text, the row's
 * status is set against the shared success record in the same way as the other plan adapters, with
 * defaults reset first because rows are reused through the ViewHolder in the view tag.
 */
package com.sydafen.thirtydays.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydafen.thirtydays.R;
import com.sydafen.thirtydays.pojo.ComplexExercise;
import com.sydafen.thirtydays.pojo.Workout;
import com.sydafen.thirtydays.utils.AppConstants;
import com.sydafen.thirtydays.utils.UtilityMethods;

import java.util.ArrayList;

public class WorkoutPlanComplexAdapter extends BaseAdapter {
    
    Activity activity;
    
    public WorkoutPlanComplexAdapter(Activity activity){
        this.activity = activity;
    }
    @Override
    public int getCount() {
        return Workout.getCurrentWorkout().complexDays.size();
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
            convertView = inflater.inflate(R.layout.workout_plan_complex_adapter_row, null);
            viewHolder = new ViewHolder();
            viewHolder.title = (TextView)convertView.findViewById(R.id.title);
            viewHolder.progressText = (TextView)convertView.findViewById(R.id.progressText);
            viewHolder.rightImageView = (ImageView)convertView.findViewById(R.id.rightImage);
            
            viewHolder.rightLayout = (LinearLayout)convertView.findViewById(R.id.rightLayout);
            viewHolder.view = (RelativeLayout)convertView.findViewById(R.id.view);
            convertView.setTag(viewHolder);
        } else
            viewHolder = (ViewHolder)convertView.getTag();
        
        
        // Positions are zero-based and there is no test row here, so position 0 is titled Day 1.
        viewHolder.title.setText(String.format("Day %d", position+1));
        
        StringBuilder sb = new StringBuilder();
        
        ArrayList<ComplexExercise> exercises = Workout.getCurrentWorkout().complexDays.get(position).exercises;
        
        boolean rest = Workout.getCurrentWorkout().complexDays.get(position).dayOff;
        
        // The leading newline pushes the day-off label down one line within the text view.
        if (rest)
            viewHolder.progressText.setText("\nDay Off"); 
        else {
            for (int i = 0; i < exercises.size(); i++) {
                // The separator goes only between entries, so three exercises give two line
                // breaks; an empty list leaves the text empty.
                if (sb.length() != 0){
                    sb.append("<br/>");
                }

                // Each target is the base times the level multiplier, truncated to int: a base of
                // 30 with a multiplier of 1.5 gives 45, shown as 45 reps or passed as 45 to
                // timeStringFromSeconds.
                float base = exercises.get(i).base;
                float improvement = base * UtilityMethods.multiplierForLevel(Workout.getCurrentWorkout().level);

                String time;
                if (exercises.get(i).repsTime == AppConstants.COMPLEX_REPS)
                    time = String.format("%dreps", (int)improvement);
                else
                    time = UtilityMethods.timeStringFromSeconds((int)improvement);

                sb.append(UtilityMethods.divForExercise(exercises.get(i).name, time));
            }

            // The joined HTML is parsed into styled text in one call.
            viewHolder.progressText.setText(Html.fromHtml(sb.toString()));
        }
        
        // Defaults are set on every call because a recycled row still carries the previous row's
        // icon, alpha and enabled state. The status block below overrides them.
        viewHolder.rightLayout.setVisibility(View.INVISIBLE);
        viewHolder.view.setAlpha(.4f);
        viewHolder.view.setEnabled(true);
        
        // Zero-based positions are compared with successDayNumber directly, so with
        // successDayNumber 3 the rows titled Day 1 to Day 3 get a tick, Day 4 is the current row
        // and later rows are disabled at 0.2 alpha.
        if (position < Workout.getCurrentWorkout().success.successDayNumber){
            viewHolder.view.setAlpha(1f);
            viewHolder.rightLayout.setVisibility(View.VISIBLE);
            viewHolder.rightImageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_action_tick));
            viewHolder.rightLayout.setBackgroundColor(Color.parseColor("#2ecc71"));
        }
        
        else if (position == Workout.getCurrentWorkout().success.successDayNumber){
            viewHolder.view.setAlpha(1f);
            
            // The current row shows a cross only when its result is false and successDayFailNumber
            // is non-zero.
            if (Workout.getCurrentWorkout().success.successDayResult || Workout.getCurrentWorkout().success.successDayFailNumber == 0)
                viewHolder.rightLayout.setVisibility(View.INVISIBLE);
            else {
                viewHolder.rightLayout.setVisibility(View.VISIBLE); 
                viewHolder.rightImageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_action_cancel));
                viewHolder.rightLayout.setBackgroundColor(Color.parseColor("#e74c3c"));
            }
            
        }
        else{
            viewHolder.view.setEnabled(false);
            viewHolder.view.setAlpha(.2f);
        }        
        
        return convertView;
    }
    
    private class ViewHolder {
        TextView title;
        TextView progressText;
        LinearLayout rightLayout;
        ImageView rightImageView;
        RelativeLayout view;
    }
}
