/*
 * Covers the parts around the workouts: reminder alarms and their notification, rescheduling them
 * at boot, the reminder screen's switch, the reminder and share dialogs, and analytics hits. Both
 * broadcast receivers are called directly with a context and an intent. Stored alarms are checked
 * through the "alarms" preference, a JSON map from workout id to trigger time, together with the
 * shadowed AlarmManager. Each dialog is shown against a target fragment, and the test checks what
 * reaches that target or the preferences.
 */
package com.sydafen.thirtydays;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Switch;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.sydafen.thirtydays.activities.MainActivity;
import com.sydafen.thirtydays.broadcastreceivers.AlarmBroadcastReceiver;
import com.sydafen.thirtydays.broadcastreceivers.BootBroadcastReceiver;
import com.sydafen.thirtydays.dialogs.ReminderDialog;
import com.sydafen.thirtydays.dialogs.ShareDialog;
import com.sydafen.thirtydays.fragments.WorkoutPlanFragment;
import com.sydafen.thirtydays.pojo.Workout;
import com.sydafen.thirtydays.utils.AlarmHelper;
import com.sydafen.thirtydays.utils.Analytics;

import org.junit.Test;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 18 to 22: reminders, boot, the reminder screen, the share and reminder dialogs, analytics.
 */
public class RemindersAndOthersTest extends AppTestBase {

    private static String alarmsPref(Context context) {
        // Returns the raw JSON stored under "alarms", or null once the key is gone.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("alarms", null);
    }

    @Test
    public void dueReminderNotifiesAndDropsTheStoredAlarm() throws Exception {
        MainActivity activity = startMain();
        Workout workout = storeWorkout(2, 3, 10);
        AlarmHelper helper = AlarmHelper.getInstance(activity);
        // A trigger time of -1 is already past. The entry is still written to the preference,
        // keyed by the quoted workout id.
        helper.setAlarmForWorkout(workout.workoutId, -1L);
        assertTrue(alarmsPref(activity).contains("\"" + workout.workoutId + "\""));

        // The receiver is called directly with the helper's own intent, as the alarm would deliver
        // it.
        new AlarmBroadcastReceiver().onReceive(activity, helper.createAlarmIntent(activity, workout.workoutId));
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(123);
        assertEquals("Workout Due", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your next workout for the Push Ups is due", notification.extras.getString(Notification.EXTRA_TEXT));
        // Firing the alarm posts the "Workout Due" notification and drops the workout's entry;
        // with no entries left, the preference reads null.
        assertNull(alarmsPref(activity));
    }

    @Test
    public void bootSetsFutureAlarmsAgainAndDropsExpiredOnes() throws Exception {
        MainActivity activity = startMain();
        long future = System.currentTimeMillis() + 3600000L;
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString("alarms", "{\"1\":1000,\"2\":" + future + "}").commit();

        new BootBroadcastReceiver().onReceive(activity, new Intent(Intent.ACTION_BOOT_COMPLETED));
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        assertEquals(future, shadowOf(alarms).getNextScheduledAlarm().triggerAtTime);
        // Boot schedules only the future entry, at its stored time, and rewrites the preference to
        // hold just that entry.
        assertEquals("{\"2\":" + future + "}", alarmsPref(activity));
    }

    @Test
    public void reminderScreenSwitchShowsTheDateAndTimeButtons() throws Exception {
        MainActivity activity = startMain();
        activity.startReminderFragment();
        idle();
        View buttons = activity.findViewById(R.id.reminderView);
        // The date and time buttons stay hidden until the switch is on. Their shown state survives
        // leaving the app and returning.
        assertEquals(View.GONE, buttons.getVisibility());
        ((Switch) activity.findViewById(R.id.reminderSwitch)).setChecked(true);
        assertEquals(View.VISIBLE, buttons.getVisibility());
        assertTrue(activity.findViewById(R.id.dateButton).isShown());
        leaveAndReturn();
        assertEquals(View.VISIBLE, buttons.getVisibility());
        ((Switch) activity.findViewById(R.id.reminderSwitch)).setChecked(false);
        assertEquals(View.GONE, buttons.getVisibility());
    }

    /**
     * A framework fragment that keeps the result a dialog hands it.
     */
    public static class ResultTarget extends android.app.Fragment {
        /**
         * Holds the last intent the dialog returned; it is null until a result arrives.
         */
        Intent result;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // The asserts run inside the callback, so a wrong request or result code fails the
            // click that delivered it.
            assertEquals(102, requestCode);
            assertEquals(Activity.RESULT_OK, resultCode);
            result = data;
        }
    }

    @Test
    public void reminderDialogHandsTheAnswerToItsTarget() throws Exception {
        MainActivity activity = startMain();
        ResultTarget target = new ResultTarget();
        // The dialog is shown on the framework fragment manager, so its target must also be a
        // framework fragment. commitNow attaches the target before the dialog refers to it.
        activity.getFragmentManager().beginTransaction().add(target, "target").commitNow();
        ReminderDialog dialog = ReminderDialog.newInstance();
        dialog.setTargetFragment(target, 102);
        dialog.show(activity.getFragmentManager(), "reminder");
        idle();
        click(dialog.getDialog().findViewById(R.id.yesPlease));
        // "Yes please" returns an intent whose extra is true.
        assertTrue(target.result.getBooleanExtra(ReminderDialog.INTENT_EXTRA_SET_REMINDER, false));

        dialog = ReminderDialog.newInstance();
        dialog.setTargetFragment(target, 102);
        dialog.show(activity.getFragmentManager(), "reminder");
        idle();
        click(dialog.getDialog().findViewById(R.id.noThanks));
        // "No thanks" still returns an intent, with the extra left out; the hasExtra call relies
        // on result not being null.
        assertFalse(target.result.hasExtra(ReminderDialog.INTENT_EXTRA_SET_REMINDER));
    }

    private static ShareDialog showShareDialog(MainActivity activity, int option) {
        // The target is whichever fragment is on screen, here the day's workout screen, so the
        // dialog's choices are handled there under request code 101.
        Fragment workoutFragment = current(activity);
        ShareDialog dialog = ShareDialog.newInstance(option);
        dialog.setTargetFragment(workoutFragment, 101);
        dialog.show(activity.getSupportFragmentManager(), "share");
        idle();
        return dialog;
    }

    @Test
    public void shareDialogChoicesReachTheWorkoutScreen() throws Exception {
        startMain();
        Workout workout = storeWorkout(2, 2, 10);
        MainActivity activity = openDay(workout.workoutId, 2);
        ShareDialog dialog = showShareDialog(activity, ShareDialog.GENERIC_SHARE_ONLY);
        // GENERIC_SHARE_ONLY hides the Facebook button. Share still starts a chooser with the
        // day's text.
        assertEquals(View.GONE, dialog.getDialog().findViewById(R.id.facebook).getVisibility());
        click(dialog.getDialog().findViewById(R.id.share));
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("I just completed Day 2 of the Push Ups"));

        dialog = showShareDialog(activity, ShareDialog.GENERIC_PLUS_FACEBOOK);
        assertEquals(View.VISIBLE, dialog.getDialog().findViewById(R.id.facebook).getVisibility());
        ((CheckBox) dialog.getDialog().findViewById(R.id.dontAskAgainShare)).setChecked(true);
        click(dialog.getDialog().findViewById(R.id.noThanks));
        // Ticking "don't ask again" before "No thanks" stores dontAskShare as true and returns to
        // the plan grid.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("dontAskShare", false));
        assertTrue(current(activity) instanceof WorkoutPlanFragment);

        tap((android.widget.GridView) activity.findViewById(R.id.gridView), 2);
        click(activity.findViewById(R.id.startButton));
        click(activity.findViewById(R.id.yes));
        assertEquals(3, stored(workout.workoutId).success.successDayNumber);
        // With that preference set, completing the next day moves the stored day to 3 and shows no
        // dialog, going straight back to the grid.
        assertNull(shownDialog(activity));
        assertTrue(current(activity) instanceof WorkoutPlanFragment);
    }

    @Test
    public void screensAndEventsReachTheAnalyticsTracker() throws Exception {
        MainActivity activity = startMain();
        Tracker tracker = GoogleAnalytics.getInstance(activity).getTracker("UA-XXXXXXX-X");
        // The tracker keeps its hits in order, so the last one is the newest. Starting the app
        // leaves an appview hit named after ActiveWorkoutsFragment.
        Map<String, String> screen = tracker.hits.get(tracker.hits.size() - 1);
        assertEquals("appview", screen.get("&t"));
        assertEquals("ActiveWorkoutsFragment", screen.get("&cd"));

        Analytics.sendEvent(activity, Analytics.UI_ACTION, "tap", "share");
        Map<String, String> event = tracker.hits.get(tracker.hits.size() - 1);
        assertEquals("event", event.get("&t"));
        assertEquals(Analytics.UI_ACTION, event.get("&ec"));
        assertEquals("tap", event.get("&ea"));
        assertEquals("share", event.get("&el"));
        // An event sent without a value carries the category, action and label keys but no &ev
        // key.
        assertFalse(event.containsKey("&ev"));
    }
}
