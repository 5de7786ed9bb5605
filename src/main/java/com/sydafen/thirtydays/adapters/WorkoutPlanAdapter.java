/*
 * Builds the rows of a simple workout plan: position 0 is the starting test, position 31 the
 * challenge and every other position a numbered day. getView first fills the row by kind in a
 * switch, then marks progress against the current workout's success record, then writes the title
 * and target for ordinary days, and finally swaps in a day-off label. The order matters because
 * each later step overwrites what earlier steps set on the same reused views. All values come from
 * Workout.getCurrentWorkout() when the row is drawn.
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
import com.sydafen.thirtydays.utils.AppConstants;
import com.sydafen.thirtydays.utils.UtilityMethods;

public class WorkoutPlanAdapter extends BaseAdapter{
    
    Activity activity;
    
    public WorkoutPlanAdapter(Activity activity){
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // One row per entry in days, which also holds the day-off marker read at the end of
        // getView.
        return Workout.getCurrentWorkout().days.size();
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
            convertView = inflater.inflate(R.layout.workout_plan_adapter_row, null);
            viewHolder = new ViewHolder();
            viewHolder.title = (TextView)convertView.findViewById(R.id.title);
            viewHolder.progressNumber = (TextView)convertView.findViewById(R.id.progressNumber);
            viewHolder.progressText = (TextView)convertView.findViewById(R.id.progressText);
            viewHolder.rightImageView = (ImageView)convertView.findViewById(R.id.rightImage);
            viewHolder.rightLayout = (LinearLayout)convertView.findViewById(R.id.rightLayout);
            viewHolder.view = (RelativeLayout)convertView.findViewById(R.id.view);
            convertView.setTag(viewHolder);
        } else
            viewHolder = (ViewHolder)convertView.getTag();
        
        
        // A recycled row may come disabled from a later day, so every row starts enabled.
        viewHolder.view.setEnabled(true);

        // The switch sets the title, hides the status block and the numbers, and shows the stored
        // starting or final value only when it is non-zero; ordinary days get their title and
        // values after the status block.
        switch (position) {
            case 0:
                viewHolder.rightLayout.setVisibility(View.INVISIBLE);
                viewHolder.title.setText("Starting Test");
                
                viewHolder.progressNumber.setVisibility(View.INVISIBLE);
                viewHolder.progressText.setVisibility(View.INVISIBLE);
                viewHolder.view.setAlpha(1f);
                
                if (Workout.getCurrentWorkout().startingValue != 0){
                    
                    String progressText;
                    
                    // For the test rows, the unit comes from repsTime, and 2 selects reps.
                    if (Workout.getCurrentWorkout().repsTime == AppConstants.TYPE_REPS)
                        progressText = "reps";
                    else
                        progressText = "seconds";
                    
                    String value = Integer.toString(Workout.getCurrentWorkout().startingValue);
                    viewHolder.progressNumber.setText(value);
                    viewHolder.progressText.setText(progressText);
                    
                    viewHolder.progressNumber.setVisibility(View.VISIBLE);
                    viewHolder.progressText.setVisibility(View.VISIBLE);
                }
                
                break;
            // This case is reached only when days has more than 31 entries.
            case 31:
                viewHolder.rightLayout.setVisibility(View.INVISIBLE);
                viewHolder.title.setText("Challenge");
                
                viewHolder.progressNumber.setVisibility(View.INVISIBLE);
                viewHolder.progressText.setVisibility(View.INVISIBLE);
                viewHolder.view.setAlpha(.4f);
                
                 if (Workout.getCurrentWorkout().finalValue != 0){
                    
                    String progressText;
                    
                    if (Workout.getCurrentWorkout().repsTime == AppConstants.TYPE_REPS)
                        progressText = "reps";
                    else
                        progressText = "seconds";
                    
                    String value = Integer.toString(Workout.getCurrentWorkout().finalValue);
                    viewHolder.progressNumber.setText(value);
                    viewHolder.progressText.setText(progressText);
                    
                    viewHolder.progressNumber.setVisibility(View.VISIBLE);
                    viewHolder.progressText.setVisibility(View.VISIBLE);
                }
                break;
            default:
                viewHolder.rightLayout.setVisibility(View.INVISIBLE);
                viewHolder.view.setAlpha(.4f);
                
                viewHolder.progressNumber.setVisibility(View.INVISIBLE);
                viewHolder.progressText.setVisibility(View.INVISIBLE);
                
                // Not completed, transparent, no icon
                break;
        }
        
        // Rows before successDayNumber get a tick on the tick color at full alpha; for example
        // with successDayNumber 4, rows 0 to 3 are ticked and row 4 is the current one. The status
        // block sets alpha in every branch, so it decides the row's final alpha.
        if (position < Workout.getCurrentWorkout().success.successDayNumber){
            viewHolder.view.setAlpha(1f);
            viewHolder.rightLayout.setVisibility(View.VISIBLE);
            viewHolder.rightImageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_action_tick));
            viewHolder.rightLayout.setBackgroundColor(Color.parseColor("#2ecc71"));
            
        }
        
        else if (position == Workout.getCurrentWorkout().success.successDayNumber){
            viewHolder.view.setAlpha(1f);
            
            // The current row shows a cross only when its result is false and successDayFailNumber
            // is non-zero; otherwise the status block stays hidden.
            if (Workout.getCurrentWorkout().success.successDayResult || Workout.getCurrentWorkout().success.successDayFailNumber == 0)
                viewHolder.rightLayout.setVisibility(View.INVISIBLE);
            
            else {
                viewHolder.rightLayout.setVisibility(View.VISIBLE); 
                viewHolder.rightImageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_action_cancel));
                viewHolder.rightLayout.setBackgroundColor(Color.parseColor("#e74c3c"));
            }
        }
        
        else {
            // Rows after the current one are disabled and faded to 0.2; the setEnabled(true) call
            // above undoes this when the view is reused for an earlier row.
            viewHolder.view.setEnabled(false);
            viewHolder.view.setAlpha(.2f);
        }
        
        
        
        // Positions 0 and 31 keep the title and value set in the switch; only ordinary days are
        // relabelled here.
        if (position == 31 || position == 0)
            ;
        else {
            // Position equals the day number because position 0 is the test row, so position 5
            // reads Day 5.
            viewHolder.title.setText("Day "+position);
                
            if (Workout.getCurrentWorkout().startingValue != 0) {
                // Ordinary days show a value only once a starting value exists;
                // getIncrementedValue is passed only the position.
                int workoutValue = UtilityMethods.getIncrementedValue(position);
                
                String progressNumber = Integer.toString(workoutValue);
                String progressText ;

                // For day rows too, the unit comes from repsTime, and 2 selects reps.
                if (Workout.getCurrentWorkout().repsTime == AppConstants.TYPE_REPS)
                    progressText = "reps";
                else 
                    progressText = "seconds";
                    
                viewHolder.progressNumber.setText(progressNumber);
                viewHolder.progressText.setText(progressText);

                viewHolder.progressNumber.setVisibility(View.VISIBLE);
                viewHolder.progressText.setVisibility(View.VISIBLE);
            } else {
                viewHolder.progressNumber.setVisibility(View.INVISIBLE);
                viewHolder.progressText.setVisibility(View.INVISIBLE);
            }    
        }
        // A -1 entry in days marks a day off for any row kind; the label replaces the number text
        // but keeps the visibility set above, so it stays hidden when the number view is
        // invisible.
        if (Workout.getCurrentWorkout().days.get(position) == -1) {
            
            viewHolder.progressNumber.setText("Day Off");
            viewHolder.progressText.setText("");
        } 
        return convertView;
    }
    
    private class ViewHolder {
        RelativeLayout view;
        
        TextView title;
        TextView progressNumber;
        TextView progressText;
        LinearLayout rightLayout;
        ImageView rightImageView;
    }
    
}
