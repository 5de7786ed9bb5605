/*
 * Shows one Plan's name, description and server image, and lets the user add that plan to their
 * workouts. The plan is read from a static field that must be set before the view is created. The
 * image goes through Picasso with a transformation that scales it to the image view's measured
 * width, which a pre-draw listener captures. The add button saves the plan through Database,
 * asking first when a workout with the same plan id already exists, and then pops the back stack
 * up to and including addWorkoutParentFragment. The how-to menu item posts the plan's link on the
 * event bus.
 */
package com.sydafen.thirtydays.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.Views;

import com.sydafen.thirtydays.R;
import com.sydafen.thirtydays.events.HowToClickedEvent;
import com.sydafen.thirtydays.events.OttoManager;
import com.sydafen.thirtydays.pojo.Plan;
import com.sydafen.thirtydays.utils.Analytics;
import com.sydafen.thirtydays.utils.AppConstants;
import com.sydafen.thirtydays.utils.Database;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

/**
 * Displays the long text body of the workout, with a title and image.
 */
public class AddWorkoutDetailFragment extends Fragment implements View.OnClickListener {

    /**
     * Static, so the caller sets it before this fragment builds its view, and every instance
     * shares it; onCreateView, onClick and the menu all read it, and each of them throws if it is
     * null.
     */
    public static Plan plan;
    @InjectView(R.id.addButton)
    Button addButton;
    @InjectView(R.id.title)
    TextView titleTextView;
    @InjectView(R.id.description)
    TextView descriptionTextView;
    @InjectView(R.id.image)
    ImageView image;
    /**
     * Stays -1 until the pre-draw listener stores the measured width; both the transformation and
     * its cache key read this value.
     */
    private int imageViewWidth = -1;
    private Picasso picasso;
    /**
     * Picasso applies this to each decoded image and caches the result under key(), so the key has
     * to change whenever the target width changes.
     */
    private Transformation aspectCropTransformation = new Transformation() {
        @Override
        public Bitmap transform(Bitmap source) {
            // Scales to the view's width and keeps the aspect ratio. For example, an 800x600
            // source at width 400 becomes 400x300. An image that arrives before the view is
            // measured keeps its own width.
            int targetWidth = imageViewWidth > 0 ? imageViewWidth : source.getWidth();

            double aspectRatio = (double) source.getHeight() / (double) source.getWidth();
            int targetHeight = (int) (targetWidth * aspectRatio);
            Bitmap result = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, false);
            if (result != source) {
                // Same bitmap is returned if sizes are the same
                source.recycle();
            }
            return result;
        }

        @Override
        public String key() {
            // Because the width is part of the key, a result made before measuring (key ending in
            // -1) and one made at width 400 are cached apart.
            return "cropPosterTransformation" + imageViewWidth;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.add_workout_detail_fragment, container, false);
        Views.inject(this, view);
        setHasOptionsMenu(true);

        addButton.setOnClickListener(this);

        titleTextView.setText(plan.planName);
        descriptionTextView.setText(plan.planDescription);

        // Turns on the action bar's up arrow; onOptionsItemSelected passes any item other than
        // how-to on to super.
        getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);

        // The listener is added only while the width is unknown. It returns true so drawing goes
        // ahead, and it stays attached, so every draw pass refreshes the width.
        if (imageViewWidth == -1) {
            final ImageView iv = image;
            ViewTreeObserver vto = iv.getViewTreeObserver();
            if (vto != null) {
                vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        imageViewWidth = iv.getMeasuredWidth();
                        return true;
                    }
                });
            }
        }

        // The URL is BASE_URL, then /images/, then the plan's image name. The placeholder shows
        // until the scaled bitmap arrives.
        getPicasso().load(AppConstants.BASE_URL() + "/images/" + plan.image)
                .placeholder(R.drawable.placeholder)
                .transform(aspectCropTransformation)
                .into(image);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Analytics.sendScreen(getActivity(), "AddWorkoutDetailFragment");
    }

    @Override
    public void onClick(View view) {
        // A count above zero means the user already has this plan, so a dialog asks before adding
        // another; a first add goes straight through.
        if (Database.getInstance(getActivity()).numberOfWorkoutsWithPlanId(plan.planId) > 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Add Another");
            builder.setMessage("You already have a workout of this type added, do you want to add another?");
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Saves the plan before popping, so the screens left on the back stack can
                    // read the new entry.
                    Database.getInstance(getActivity()).addPlanForUser(plan);
                    // Removes the entry named addWorkoutParentFragment and everything above it,
                    // leaving the whole add-workout flow.
                    getActivity().getSupportFragmentManager().popBackStack("addWorkoutParentFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
            });
            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Answering No only closes the dialog: nothing is saved and the screen stays.
                    dialog.dismiss();
                }
            });

            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        } else {
            Database.getInstance(getActivity()).addPlanForUser(plan);
            getActivity().getSupportFragmentManager().popBackStack("addWorkoutParentFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        getActivity().getMenuInflater().inflate(R.menu.workoutdetails, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_howto) {
            // Posts the plan's link for another component to open; super still runs afterwards,
            // and its result is what this method returns.
            OttoManager.getInstance().post(new HowToClickedEvent(plan.link));
        }

        return super.onOptionsItemSelected(item);
    }

    private Picasso getPicasso() {
        if (picasso == null) {
            // The app's shared instance, as the lists use: one set of threads and one cache.
            picasso = Picasso.with(getActivity());
        }
        return picasso;
    }
}
