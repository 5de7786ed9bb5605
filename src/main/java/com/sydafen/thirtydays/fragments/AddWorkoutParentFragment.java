/*
 * Hosts a two-page ViewPager whose pages come from a FragmentPagerAdapter on the child fragment
 * manager. The page at AppConstants.TAB_FREE is the free-plans list and the other page is the
 * premium list, each with a matching title. Creating the view turns on the action bar's up arrow,
 * which ActiveWorkoutsFragment turns off again when it resumes.
 */
package com.sydafen.thirtydays.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydafen.thirtydays.R;
import com.sydafen.thirtydays.utils.Analytics;
import com.sydafen.thirtydays.utils.AppConstants;

/**
 * Two tabs, Free and Premium, each a list of plans that can be added.
 */
public class AddWorkoutParentFragment extends Fragment {

    ViewPager pager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.add_workout_parent_fragment, container, false);
        pager = (ViewPager) view.findViewById(R.id.pager);
        // The child fragment manager nests the pages in this fragment, so they live and go with
        // it. The adapter calls getItem only when a page has no fragment yet and reuses the
        // fragment after that.
        pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Every position other than TAB_FREE gets the premium page, and the page title
                // below uses the same test, so page content and tab title always agree.
                if (position == AppConstants.TAB_FREE)
                    return new AddWorkoutFreeFragment();
                return new AddWorkoutPremiumFragment();
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return position == AppConstants.TAB_FREE ? "Free" : "Premium";
            }
        });

        getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Analytics.sendScreen(getActivity(), "AddWorkoutParentFragment");
    }
}
