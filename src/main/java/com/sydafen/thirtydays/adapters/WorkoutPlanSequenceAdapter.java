/*
 * Shows a fixed list of 30 day rows, titled Day 1 to Day 30, whose only data is the current
 * workout's success record. getView resets the row defaults, then chooses completed, current or
 * disabled styling from successDayNumber, then sets the title.
 */
package com.sydafen.thirtydays.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydafen.thirtydays.R;
import com.sydafen.thirtydays.pojo.Workout;

public class WorkoutPlanSequenceAdapter extends BaseAdapter{
    
    Activity activity;
    
    public WorkoutPlanSequenceAdapter(Activity activity){
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // The count is fixed at 30 and does not depend on the workout's day lists.
        return 30;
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
            convertView = inflater.inflate(R.layout.workout_plan_sequence_adapter_row, null);
            viewHolder = new ViewHolder();
            viewHolder.title = (TextView)convertView.findViewById(R.id.title);
            viewHolder.rightImageView = (ImageView)convertView.findViewById(R.id.rightImage);
            
            viewHolder.rightLayout = (LinearLayout)convertView.findViewById(R.id.rightLayout);
            viewHolder.view = (RelativeLayout)convertView.findViewById(R.id.view);
            
            convertView.setTag(viewHolder);
        } else
            viewHolder = (ViewHolder)convertView.getTag();
        
        // These defaults are reapplied on every call because recycled rows keep the previous row's
        // visibility, alpha and enabled state.
        viewHolder.rightLayout.setVisibility(View.INVISIBLE);
        viewHolder.view.setAlpha(.4f);
        viewHolder.view.setEnabled(true);
        
        // Position is zero-based but is compared with successDayNumber directly, so with
        // successDayNumber 2 the rows Day 1 and Day 2 get a tick and Day 3 is the current row.
        if (position < Workout.getCurrentWorkout().success.successDayNumber){
            viewHolder.view.setAlpha(1f);
            viewHolder.rightLayout.setVisibility(View.VISIBLE);
            viewHolder.rightImageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_action_tick));
            viewHolder.rightLayout.setBackgroundColor(Color.parseColor("#2ecc71"));
        }
        
        else if (position == Workout.getCurrentWorkout().success.successDayNumber){
            viewHolder.view.setAlpha(1f);
            
            // The current row shows a cross only when its result is false and successDayFailNumber
            // is non-zero; otherwise the status block stays hidden as reset above.
            if (Workout.getCurrentWorkout().success.successDayResult || Workout.getCurrentWorkout().success.successDayFailNumber == 0)
                viewHolder.rightLayout.setVisibility(View.INVISIBLE);
            else {
                viewHolder.rightLayout.setVisibility(View.VISIBLE); 
                viewHolder.rightImageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_action_cancel));
                viewHolder.rightLayout.setBackgroundColor(Color.parseColor("#e74c3c"));
            }
                
        }
        else{
            // Rows after the current one are disabled and dimmed; the reset above re-enables the
            // view when it is reused.
            viewHolder.view.setEnabled(false);
            viewHolder.view.setAlpha(.2f);
        }
            
        // The title adds one to the zero-based position.
        viewHolder.title.setText("Day "+(position+1));
        
        return convertView;
    }
    
    private class ViewHolder {
       TextView title;
       LinearLayout rightLayout;
       ImageView rightImageView;
       RelativeLayout view;
    }
}
