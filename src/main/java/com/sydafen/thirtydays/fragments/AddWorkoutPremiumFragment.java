/*
 * Lists premium plans and allows opening one only when the default shared preferences hold
 * purchased as true. In that case a tap is handled as in the base list; otherwise a
 * PremiumContentClickedEvent is posted instead. When a PurchaseCompleteEvent arrives, the list
 * adapter is told its data changed so the items redraw.
 */
package com.sydafen.thirtydays.fragments;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;

import com.sydafen.thirtydays.events.OttoManager;
import com.sydafen.thirtydays.events.PremiumContentClickedEvent;
import com.sydafen.thirtydays.events.PurchaseCompleteEvent;
import com.squareup.otto.Subscribe;

/**
 * An AddWorkout fragment that is used if the premium workouts are being displayed.
 */
public class AddWorkoutPremiumFragment extends AddWorkoutBaseFragment {

    SharedPreferences sp;
    @Override
    public boolean freeOrNot() {
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // A missing key reads as false, so without a stored purchase every item counts as locked.
        if (getSp().getBoolean("purchased", false)) {
            super.onItemClick(adapterView, view, position, l);
        } else {
            OttoManager.getInstance().post(new PremiumContentClickedEvent());
        }
    }

    private SharedPreferences getSp() {
        // Created lazily on first use, because it needs the activity.
        if(sp == null){
            sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        }

        return sp;
    }

    @Subscribe
    public void purchaseComplete(PurchaseCompleteEvent event) {
        addWorkoutAdapter.notifyDataSetChanged();
    }
}
