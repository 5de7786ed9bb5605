/*
 * Hosts one fragment container and runs the app's navigation. Menu items and Otto bus events look
 * up a fragment by tag, or create one, hand it data through a static field or the current Workout,
 * and swap it into the container as a new back-stack entry. At start the container stays hidden
 * behind a progress layout until a server version check, and any plan download into Database, has
 * finished. The activity also passes lifecycle and result calls to the Facebook UiLifecycleHelper,
 * builds text and Open Graph shares of the current workout, and runs an in-app purchase that ends
 * in a "purchased" flag in the default SharedPreferences.
 */
package com.sydafen.thirtydays.activities;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.InjectView;
import butterknife.Views;

import com.crashlytics.android.Crashlytics;
import com.doomonafireball.betterpickers.numberpicker.NumberPickerDialogFragment;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphObject;
import com.facebook.model.OpenGraphAction;
import com.facebook.model.OpenGraphObject;
import com.facebook.widget.FacebookDialog;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.millennialmedia.android.MMSDK;
import com.sydafen.thirtydays.R;
import com.sydafen.thirtydays.events.ActiveWorkoutCellClickedEvent;
import com.sydafen.thirtydays.events.AddWorkoutCellClickedEvent;
import com.sydafen.thirtydays.events.BackPressedEvent;
import com.sydafen.thirtydays.events.ComplexItemClickedEvent;
import com.sydafen.thirtydays.events.ComplexMarkCompleteEvent;
import com.sydafen.thirtydays.events.ComplexWorkoutPlanItemClickedEvent;
import com.sydafen.thirtydays.events.FacebookPressedEvent;
import com.sydafen.thirtydays.events.HowToClickedEvent;
import com.sydafen.thirtydays.events.MarkCompleteEvent;
import com.sydafen.thirtydays.events.NoWorkoutPressedEvent;
import com.sydafen.thirtydays.events.NumberDialogSetEvent;
import com.sydafen.thirtydays.events.OttoManager;
import com.sydafen.thirtydays.events.PremiumContentClickedEvent;
import com.sydafen.thirtydays.events.PurchaseCompleteEvent;
import com.sydafen.thirtydays.events.SequenceWorkoutPlanItemClickedEvent;
import com.sydafen.thirtydays.events.SharePressedEvent;
import com.sydafen.thirtydays.events.WorkoutPlanItemClickedEvent;
import com.sydafen.thirtydays.fragments.ActiveWorkoutsFragment;
import com.sydafen.thirtydays.fragments.AddWorkoutDetailFragment;
import com.sydafen.thirtydays.fragments.AddWorkoutParentFragment;
import com.sydafen.thirtydays.fragments.ChangeLevelFragment;
import com.sydafen.thirtydays.fragments.ComplexWorkoutFragment;
import com.sydafen.thirtydays.fragments.HowToFragment;
import com.sydafen.thirtydays.fragments.ReminderFragment;
import com.sydafen.thirtydays.fragments.SequenceWorkoutFragment;
import com.sydafen.thirtydays.fragments.WorkoutFragment;
import com.sydafen.thirtydays.fragments.WorkoutPlanFragment;
import com.sydafen.thirtydays.iab.IabHelper;
import com.sydafen.thirtydays.iab.IabResult;
import com.sydafen.thirtydays.iab.Purchase;
import com.sydafen.thirtydays.pojo.Workout;
import com.sydafen.thirtydays.utils.AppConstants;
import com.sydafen.thirtydays.utils.Database;
import com.sydafen.thirtydays.utils.DebugLog;
import com.sydafen.thirtydays.utils.UtilityMethods;
import com.squareup.otto.Subscribe;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the number picker's handler, so a picker dialog shown from any fragment reports its
 * value here, and that value is posted on the bus.
 */
public class MainActivity extends FragmentActivity implements
        NumberPickerDialogFragment.NumberPickerDialogHandler {

    /**
     * These fields only hold the fragment from the most recent navigation; every start method
     * fills them again from a tag lookup, so none of them tracks what is on screen now.
     */
    AddWorkoutParentFragment addWorkoutParentFragment;
    AddWorkoutDetailFragment addWorkoutDetailFragment;
    ChangeLevelFragment changeLevelFragment;
    WorkoutPlanFragment workoutPlanFragment;
    WorkoutFragment workoutFragment;
    SequenceWorkoutFragment sequenceWorkoutFragment;
    ComplexWorkoutFragment complexWorkoutFragment;
    HowToFragment howToFragment;
    ReminderFragment reminderFragment;

    /**
     * Set by Views.inject in onCreate through the generated injector, and null until then.
     */
    @InjectView(R.id.container) FrameLayout container;

    /**
     * Filled lazily by getSp; read it through getSp rather than directly.
     */
    SharedPreferences sp;

    private UiLifecycleHelper uiHelper;
    /**
     * Built at field initialisation so that it exists before onCreate passes it to the
     * UiLifecycleHelper; every session change goes to onSessionStateChange.
     */
    private Session.StatusCallback callback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            onSessionStateChange(session, state, exception);
        }
    };

    /**
     * Created only when premium content is requested while not yet purchased, and disposed and set
     * to null in onDestroy.
     */
    IabHelper iabHelper;
    @InjectView(R.id.progressLayout) LinearLayout progressLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helper is created before setContentView and gets the saved state, so a pending
        // Facebook session or dialog call can be restored.
        Crashlytics.start(this);
        uiHelper = new UiLifecycleHelper(this, callback);
        uiHelper.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Must come after setContentView, because injection finds the views by id in the inflated
        // layout, and before checkForLatestAndGetPlans, which uses both injected views.
        Views.inject(this);
        // The whole title is set in the light sans-serif face; "30" (0 to 2) gets a partly
        // transparent white, since the #AARRGGBB form carries alpha, and "DAYS" (2 to end) opaque
        // white.
        SpannableString s = new SpannableString("30DAYS");
        s.setSpan(new TypefaceSpan("sans-serif-light"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        s.setSpan(new ForegroundColorSpan(Color.parseColor("#B2FFFFFF")), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        s.setSpan(new ForegroundColorSpan(Color.parseColor("#FFFFFF")), 2, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        final ActionBar actionBar = getActionBar();
        actionBar.setTitle(s);
        // Added only on a fresh start; on recreation the fragment manager restores its fragments
        // itself, and adding again would put a second list over the first.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new ActiveWorkoutsFragment())
                    .commit();
        }
        // Runs on every creation, rotation included, so the progress layout and the version
        // request come back each time.
        checkForLatestAndGetPlans();
        MMSDK.initialize(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each case either opens a fragment or posts an event for the fragment on screen to act
        // on; unknown ids fall through unchanged.
        int id = item.getItemId();
        switch (id)
        {
            case R.id.action_change_level:
                startChangeLevelFragment();
                break;
            case R.id.action_add:
                startAddWorkoutParentFragment();
                break;
            case R.id.action_mark_complete:
                OttoManager.getInstance().post(new MarkCompleteEvent());
                break;
            case R.id.action_complex_mark_complete:
                OttoManager.getInstance().post(new ComplexMarkCompleteEvent());
                break;
            // Posts the same BackPressedEvent that onBackPressed posts, so the action bar's up
            // button and the device back key tell subscribers the same thing before the back stack
            // is popped.
            case android.R.id.home:
                OttoManager.getInstance().post(new BackPressedEvent());
                getSupportFragmentManager().popBackStack();
                break;
            default:
                break;
        }
        // Handled items still reach the superclass, so its return value, not this switch, decides
        // the result.
        return super.onOptionsItemSelected(item);
    }

    /**
     * All start methods share one pattern: reuse the fragment already registered under the tag,
     * replace the container's content, and push a back-stack entry with the same name, so back
     * brings the previous screen again.
     */
    public void startAddWorkoutParentFragment() {
        addWorkoutParentFragment = (AddWorkoutParentFragment) getSupportFragmentManager().findFragmentByTag("addWorkoutParentFragment");
        if (addWorkoutParentFragment == null) {
            addWorkoutParentFragment = new AddWorkoutParentFragment();
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.container, addWorkoutParentFragment, "addWorkoutParentFragment");
        ft.addToBackStack("addWorkoutParentFragment");
        ft.commit();
    }

    public void startChangeLevelFragment() {
        changeLevelFragment = (ChangeLevelFragment) getSupportFragmentManager().findFragmentByTag("changeLevelFragment");
        if (changeLevelFragment == null) {
            changeLevelFragment = new ChangeLevelFragment();
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.container, changeLevelFragment, "changeLevelFragment");
        ft.addToBackStack("changeLevelFragment");
        ft.commit();
    }

    /**
     * The link goes into a static field, not into arguments, so it is shared by every
     * HowToFragment and holds whatever the latest call set, even when the found instance is
     * reused.
     */
    public void startHowToFragment(String link) {
        howToFragment = (HowToFragment) getSupportFragmentManager().findFragmentByTag("howToFragment");
        if (howToFragment == null) {
            howToFragment = new HowToFragment();
        }
        HowToFragment.link = link;
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.container, howToFragment, "howToFragment");
        ft.addToBackStack("howToFragment");
        ft.commit();
    }

    public void startReminderFragment() {
        reminderFragment = (ReminderFragment) getSupportFragmentManager().findFragmentByTag("reminderFragment");
        if (reminderFragment == null) {
            reminderFragment = new ReminderFragment();
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.container, reminderFragment, "reminderFragment");
        ft.addToBackStack("reminderFragment");
        ft.commit();
    }

    /**
     * Passes the chosen plan to the detail screen through the static AddWorkoutDetailFragment.plan
     * before the transaction is committed.
     */
    @Subscribe
    public void AddWorkoutCellClicked(AddWorkoutCellClickedEvent event) {
        addWorkoutDetailFragment = (AddWorkoutDetailFragment) getSupportFragmentManager().findFragmentByTag("addWorkoutDetailFragment");
        if (addWorkoutDetailFragment == null) {
            addWorkoutDetailFragment = new AddWorkoutDetailFragment();
        }
        AddWorkoutDetailFragment.plan = event.plan;
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.container, addWorkoutDetailFragment, "addWorkoutDetailFragment");
        ft.addToBackStack("addWorkoutDetailFragment");
        ft.commit();
    }

    @Subscribe
    public void NoWorkoutPressed(NoWorkoutPressedEvent event) {
        startAddWorkoutParentFragment();
    }

    @Subscribe
    public void ActiveWorkoutCellClicked(ActiveWorkoutCellClickedEvent event) {
        // Loads the workout fresh from Database by id and makes it the current workout; the plan
        // screen and the share, Facebook and complex-day handlers all read it from there.
        Workout.setCurrentWorkout(Database.getInstance(MainActivity.this).getWorkout(event.workout.workoutId));
        workoutPlanFragment = (WorkoutPlanFragment) getSupportFragmentManager().findFragmentByTag("workoutPlanFragment");
        if (workoutPlanFragment == null) {
            workoutPlanFragment = new WorkoutPlanFragment();
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.container, workoutPlanFragment, "workoutPlanFragment");
        ft.addToBackStack("workoutPlanFragment");
        ft.commit();
    }

    /**
     * The clicked position becomes WorkoutFragment.dayNumber, a static field, so it lives on while
     * the instance is reused.
     */
    @Subscribe
    public void WorkoutPlanItemClicked(WorkoutPlanItemClickedEvent event) {
        workoutFragment = (WorkoutFragment) getSupportFragmentManager().findFragmentByTag("workoutFragment");
        if (workoutFragment == null) {
            workoutFragment = new WorkoutFragment();
        }
        WorkoutFragment.dayNumber = event.positionClicked;
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.container, workoutFragment, "workoutFragment");
        ft.addToBackStack("workoutFragment");
        ft.commit();
    }

    /**
     * Uses the same "workoutFragment" tag as WorkoutPlanItemClicked and so gets the same instance;
     * no day number is set here.
     */
    @Subscribe
    public void ComplexItemClicked(ComplexItemClickedEvent event) {
        workoutFragment = (WorkoutFragment) getSupportFragmentManager().findFragmentByTag("workoutFragment");
        if (workoutFragment == null) {
            workoutFragment = new WorkoutFragment();
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.container, workoutFragment, "workoutFragment");
        ft.addToBackStack("workoutFragment");
        ft.commit();
    }

    /**
     * The tag "complexWorkourFragment" appears in the lookup, the replace and the back-stack name;
     * all three must match, or a new fragment is made each time.
     */
    @Subscribe
    public void ComplexWorkoutItemClicked(ComplexWorkoutPlanItemClickedEvent event) {
        complexWorkoutFragment = (ComplexWorkoutFragment) getSupportFragmentManager().findFragmentByTag("complexWorkourFragment");
        if (complexWorkoutFragment == null) {
            complexWorkoutFragment = new ComplexWorkoutFragment();
        }
        // Written into the current workout, where sharePressed reads it; e.g. position 0 gives
        // currentDay 0, which the share text shows as Day 1.
        Workout.getCurrentWorkout().currentDay = event.positionClicked;
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.container, complexWorkoutFragment, "complexWorkourFragment");
        ft.addToBackStack("complexWorkourFragment");
        ft.commit();
    }

    @Subscribe
    public void SequenceWorkoutItemClicked(SequenceWorkoutPlanItemClickedEvent event) {
        sequenceWorkoutFragment = (SequenceWorkoutFragment) getSupportFragmentManager().findFragmentByTag("sequenceWorkourFragment");
        if (sequenceWorkoutFragment == null) {
            sequenceWorkoutFragment = new SequenceWorkoutFragment();
        }
        // As with WorkoutFragment, the day lives in a static field read by
        // SequenceWorkoutFragment.
        SequenceWorkoutFragment.dayNumber = event.positionClicked;
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.container, sequenceWorkoutFragment, "sequenceWorkourFragment");
        ft.addToBackStack("sequenceWorkourFragment");
        ft.commit();
    }

    /**
     * Only the integer part reaches the bus; reference, decimal, sign and fullNumber are dropped,
     * so a subscriber cannot tell which picker sent the value.
     */
    @Override
    public void onDialogNumberSet(int reference, int number, double decimal, boolean isNegative,
                                  double fullNumber) {
        OttoManager.getInstance().post(new NumberDialogSetEvent(number));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Bus subscriptions last only from onResume to onPause, so events posted while the
        // activity is paused do not reach these handlers.
        OttoManager.getInstance().unregister(this);
        uiHelper.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        OttoManager.getInstance().register(this);
        uiHelper.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        uiHelper.onDestroy();
        // The purchase helper exists only once premium content has been requested; the null check
        // covers activities that never did so.
        if (iabHelper != null) {
            iabHelper.dispose();
            iabHelper = null;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        uiHelper.onSaveInstanceState(outState);
    }

    /**
     * Colours only the first occurrence of subtext; e.g. fulltext "Day 5 of 30" with subtext "5"
     * gives index 4 and a span over 4 to 5. If subtext is absent, indexOf returns -1 and setSpan
     * rejects the negative start with an IndexOutOfBoundsException.
     */
    private void setColor(TextView view, String fulltext, String subtext, int color) {
        view.setText(fulltext, TextView.BufferType.SPANNABLE);
        // BufferType.SPANNABLE makes getText return a Spannable, which the cast relies on.
        Spannable str = (Spannable) view.getText();
        int i = fulltext.indexOf(subtext);
        str.setSpan(new ForegroundColorSpan(color), i, i + subtext.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go to the Facebook helper so that the share dialog tracked in shareToFacebook
        // reaches this callback; a completed share also pops the back stack.
        uiHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback(){
            @Override
            public void onError(FacebookDialog.PendingCall pendingCall, Exception error,
                                Bundle data) {
                Log.e("Activity", String.format("Error: %s", error.toString()));
            }

            @Override
            public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
                Log.i("Activity", "Success!");
                getSupportFragmentManager().popBackStack();
            }
        });
    }

    /**
     * Only logs the state; only CLOSED_LOGIN_FAILED shows the user anything, as a short toast.
     */
    private void onSessionStateChange(Session session, SessionState state, Exception exception) {
        if (session != null) {
            switch (state) {
                case OPENED:
                    Log.d("Facebook", "onSessionStateChange : Facebook state OPENED - logged in");
                    break;
                case OPENING:
                    Log.d("Facebook", "onSessionStateChange : Facebook state OPENING");
                    break;
                case CLOSED:
                    Log.d("Facebook", "onSessionStateChange : Facebook state CLOSED - logged out");
                    break;
                case CLOSED_LOGIN_FAILED:
                    Log.d("Facebook", "onSessionStateChange : Facebook state CLOSED_LOGIN_FAILED");
                    Toast.makeText(MainActivity.this, "Facebook Signin Failed",
                            Toast.LENGTH_SHORT).show();
                    break;
                case CREATED_TOKEN_LOADED:
                    Log.d("Facebook", "onSessionStateChange : Facebook state CREATED_TOKEN_LOADED");
                    break;
                case CREATED:
                    Log.d("Facebook", "onSessionStateChange : Facebook state CREATED");
                    break;
                default:
                    Log.d("Facebook", "onSessionStateChange : Facebook state OTHER - " + session.getState());
            }
        } else {
            Log.d("Facebook", "Facebook session is null");
        }
    }

    @Override
    public void onBackPressed() {
        // Subscribers get the event before the default back handling pops the back stack or
        // finishes the activity.
        OttoManager.getInstance().post(new BackPressedEvent());
        super.onBackPressed();
    }

    @Subscribe
    public void howToClicked(HowToClickedEvent event) {
        startHowToFragment(event.link);
    }

    /**
     * The response is an object keyed by challenge id, each key must read as an integer, and each
     * value is an array whose first element is the plan's JSON text. E.g. key "12" with value
     * ["{...}"] is turned into org.json, the text is parsed a second time into a JSONObject and
     * stored under id 12.
     */
    private void getAllPlansFromServer(final int latestVersion) {
        Ion.with(MainActivity.this, AppConstants.BASE_URL() + "getallworkouts.php?version=3").asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject result) {
                if (e == null) {
                    // The version is stored only when every plan was, so a failed one is fetched
                    // again on the next start.
                    boolean allStored = true;
                    for (Map.Entry<String, JsonElement> entry : result.entrySet()) {
                        Log.d("ENTRY", entry.getKey());
                        try {
                            JSONArray jsonArray = new JSONArray(entry.getValue().toString());
                            JSONObject jsonObject = new JSONObject(jsonArray.getString(0));
                            Database.getInstance(MainActivity.this).addChallengeId(Integer.valueOf(entry.getKey()), jsonObject);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            allStored = false;
                        }
                    }
                    // If any plan failed to parse, latestVersion keeps its old value, so the next
                    // start sees a newer server version and downloads every plan again.
                    if (allStored)
                        getSp().edit().putInt("latestVersion", latestVersion).commit();
                    // The container is shown in both branches, so after a failed download the user
                    // goes on with whatever plans Database already holds.
                    progressLayout.setVisibility(View.INVISIBLE);
                    container.setVisibility(View.VISIBLE);
                } else {
                    Toast.makeText(MainActivity.this, "Error: " + e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                    progressLayout.setVisibility(View.INVISIBLE);
                    container.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Shows the progress layout and hides the container, then compares the stored plan version
     * with the server's. The default -1 means a first launch downloads whatever version the server
     * reports. E.g. stored 4 and server 5 start a full download that stores 5 on success; server 4
     * just shows the container.
     */
    private void checkForLatestAndGetPlans() {
        progressLayout.setVisibility(View.VISIBLE);
        container.setVisibility(View.INVISIBLE);
        // Read once before the request and captured by the callback, so the compare uses the value
        // stored at the time of this call.
        final int latestVersion = getSp().getInt("latestVersion", -1);
        Ion.with(MainActivity.this, AppConstants.BASE_URL() + "lastupdate.php").asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject result) {
                if (e == null) {
                    int newLatestVersion = result.get("version").getAsInt();
                    if (newLatestVersion > latestVersion) {
                        DebugLog.d("Need New Version");
                        getAllPlansFromServer(newLatestVersion);
                    } else {
                        DebugLog.d("Don't Need New Version");
                        progressLayout.setVisibility(View.INVISIBLE);
                        container.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Without network, the app goes on only if Database already has plans; with
                    // none it has nothing to show, so the dialog offers Retry as its only button.
                    if (Database.getInstance(MainActivity.this).getNumberOfPlans() == 0) {
                        Log.d("MainActivity", "No plans");
                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                        builder.setTitle("Network Error");
                        builder.setMessage("This app must connect to the internet on the first launch, please retry");
                        builder.setNegativeButton("Retry", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Retry runs the whole check again, which shows the progress
                                // layout again and sends a new version request.
                                checkForLatestAndGetPlans();
                                dialogInterface.dismiss();
                            }
                        });
                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                    } else {
                        Log.d("MainActivity", "Has plans");
                        progressLayout.setVisibility(View.INVISIBLE);
                        container.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * One lazily created default SharedPreferences instance serves both the "latestVersion" int
     * and the "purchased" flag.
     */
    private SharedPreferences getSp() {
        if (sp == null) {
            sp = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
        }
        return sp;
    }

    @Subscribe
    public void sharePressed(SharePressedEvent event) {
        Intent share = new Intent(android.content.Intent.ACTION_SEND);
        share.setType("text/plain");
        // Single-type workouts keep currentDay as it is; other types store a position from 0, so 1
        // is added. E.g. currentDay 4 is shared as Day 4 for a single workout and as Day 5
        // otherwise.
        int day;
        if (Workout.getCurrentWorkout().type == AppConstants.TYPE_SINGLE) {
            day = Workout.getCurrentWorkout().currentDay;
        } else {
            day = Workout.getCurrentWorkout().currentDay + 1;
        }
        // The secondsReps value from the event becomes the result line through the same
        // UtilityMethods helper that the Facebook post uses.
        String extraText = "I just completed Day " + day + " of the " + Workout.getCurrentWorkout().planName + " using the #30DAYS app\n" + UtilityMethods.getSocialDescription(event.secondsReps) + "\nwww.workoutapp.example";
        share.putExtra(android.content.Intent.EXTRA_TEXT, extraText);
        startActivity(Intent.createChooser(share, "Share with Friends"));
    }

    @Subscribe
    public void facebookPressed(FacebookPressedEvent event) {
        shareToFacebook(event.secondsReps);
    }

    /**
     * Builds an Open Graph object of type "thirtydaysapp:workout", puts it in the action's
     * "workout" property and opens a dialog for the "thirtydaysapp:complete" action. The builder's
     * last argument names that same "workout" property as the preview, so the two keys must match.
     */
    private void shareToFacebook(int secondsReps) {
        String description = UtilityMethods.getSocialDescription(secondsReps);
        OpenGraphObject openGraphObject = OpenGraphObject.Factory.createForPost("thirtydaysapp:workout");
        openGraphObject.setProperty("title", "30DAYS - " + Workout.getCurrentWorkout().planName);
        openGraphObject.setProperty("image", "http://i.imgur.com/K8w6ljn.png");
        openGraphObject.setProperty("url", "http://www.workoutapp.example/mobiletest.php");
        openGraphObject.setProperty("description", description);
        OpenGraphAction action = GraphObject.Factory.create(OpenGraphAction.class);
        action.setProperty("workout", openGraphObject);
        FacebookDialog shareDialog = new FacebookDialog.OpenGraphActionDialogBuilder(this, action, "thirtydaysapp:complete", "workout").build();
        // Tracking the pending call lets uiHelper pair the dialog's result with it in
        // onActivityResult, where onComplete pops the back stack.
        uiHelper.trackPendingDialogCall(shareDialog.present());
    }

    @Subscribe
    public void premiumContentClicked(PremiumContentClickedEvent event) {
        // Once the flag is set, a click does nothing here; no purchase starts and no event is
        // posted.
        if (!getSp().getBoolean("purchased", false)) {
            // A new helper is created on each click while not purchased, and the purchase starts
            // only from the setup callback, after setup succeeds.
            iabHelper = new IabHelper(MainActivity.this, "test");
            iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                @Override
                public void onIabSetupFinished(IabResult result) {
                    if(!result.isSuccess()) {
                        // Something went wrong...
                        DebugLog.d("Error in IAB Setup");
                    }
                    else {
                        // Start the purchase...
                        startIABPurchase();
                    }
                }
            });
        }
    }

    /**
     * Needs iabHelper to have finished setup, which premiumContentClicked ensures by calling this
     * only from its success callback.
     */
    private void startIABPurchase() {
        iabHelper.launchPurchaseFlow(MainActivity.this, "premium_workouts", 1001, new IabHelper.OnIabPurchaseFinishedListener() {
            @Override
            public void onIabPurchaseFinished(IabResult result, Purchase info) {
                // Both a successful purchase and an already-owned result mark the content
                // purchased, so an owner whose flag is missing gets it set again.
                if(result.isSuccess()) {
                    Log.d("MainActivity", "IAB Purchased");
                    markPurchased();
                }
                else {
                    Log.d("MainActivity", "IAB Failed");
                    // 7: item already owned
                    if (result.getResponse() == 7) {
                        markPurchased();
                    }
                    else {
                        Toast.makeText(MainActivity.this, "An error occured during the purchase", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    /**
     * commit writes the flag at once, before PurchaseCompleteEvent is posted, so a subscriber that
     * reads "purchased" while handling the event already sees true.
     */
    private void markPurchased() {
        Log.d("MainActivity", "markPurchased");
        Toast.makeText(MainActivity.this, "Premium workouts unlocked! :)", Toast.LENGTH_LONG).show();
        getSp().edit().putBoolean("purchased", true).commit();
        OttoManager.getInstance().post(new PurchaseCompleteEvent());
    }
}
