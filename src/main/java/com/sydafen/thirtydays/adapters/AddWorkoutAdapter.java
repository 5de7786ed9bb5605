/*
 * Feeds the add-workout grid with one cell per plan from the list it is given. Each cell shows the
 * plan's name and its image, fetched by Picasso from the server's images path. A plan not marked
 * free also shows a lock while the purchased flag in the default shared preferences is unset. The
 * list object is shared with the fragment, which looks plans up by clicked position, and cells are
 * recycled through a ViewHolder kept in the view's tag.
 */
package com.sydafen.thirtydays.adapters;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydafen.thirtydays.R;
import com.sydafen.thirtydays.pojo.Plan;
import com.sydafen.thirtydays.utils.AppConstants;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * One cell per plan that can be added: name and image; a premium plan shows the lock until the
 * "purchased" pref is true.
 */
public class AddWorkoutAdapter extends BaseAdapter {

    Activity activity;
    /**
     * The same list object the fragment passed in, so a grid position is an index here.
     */
    public ArrayList<Plan> plans;

    public AddWorkoutAdapter(Activity activity, ArrayList<Plan> plans) {
        this.activity = activity;
        this.plans = plans;
    }

    @Override
    public int getCount() {
        return plans.size();
    }

    @Override
    public Object getItem(int i) {
        return plans.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Cells report the plan's id, not the position.
        return plans.get(i).planId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        LayoutInflater inflater = activity.getLayoutInflater();
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.add_workout_adapter_row, null);
            viewHolder = new ViewHolder();
            viewHolder.title = (TextView)convertView.findViewById(R.id.title);
            viewHolder.image = (ImageView)convertView.findViewById(R.id.image);
            viewHolder.lock = (ImageView)convertView.findViewById(R.id.lock);
            convertView.setTag(viewHolder);
        } else
            viewHolder = (ViewHolder)convertView.getTag();

        Plan plan = plans.get(position);
        viewHolder.title.setText(plan.planName);

        // Read again on every bind, so once the flag turns true, cells drawn afterwards lose the
        // lock without a new adapter.
        boolean purchased = PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(AppConstants.SP_PURCHASED, false);
        // The lock needs both conditions. A free plan never shows it, and a premium plan hides it
        // once the flag is true.
        viewHolder.lock.setVisibility(!plan.free && !purchased ? View.VISIBLE : View.GONE);

        Picasso.with(activity).load(AppConstants.BASE_URL() + "/images/" + plan.image)
                .placeholder(R.drawable.placeholder)
                .into(viewHolder.image);

        return convertView;
    }

    private class ViewHolder {
        TextView title;
        ImageView image;
        ImageView lock;
    }
}
