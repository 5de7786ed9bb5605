/*
 * Asks whether to set a reminder and hands the answer to its target fragment through
 * onActivityResult with REQUEST_CODE_REMINDER_DIALOG. Both buttons report RESULT_OK. Only "yes
 * please" adds the setReminder extra as true, so the receiver tells the answers apart by reading
 * that extra with a default of false.
 */
package com.sydafen.thirtydays.dialogs;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import butterknife.InjectView;
import butterknife.Views;

import com.sydafen.thirtydays.R;
import com.sydafen.thirtydays.utils.AppConstants;

/**
 * Extends the framework DialogFragment rather than the support one, so its target must be an
 * android.app.Fragment.
 */
public class ReminderDialog extends DialogFragment {
	
	public static final String INTENT_EXTRA_SET_REMINDER = "setReminder";
	
	boolean buttonPressed = false;
	
	@InjectView(R.id.noThanks)
	Button noThanks;

	@InjectView(R.id.yesPlease)
	Button yesPlease;
	
    /**
     * Create a new instance of ReminderDialog.
     */
    public static ReminderDialog newInstance() {
        return new ReminderDialog();
    }
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// Tapping outside does not cancel, so the dialog normally closes through one of its
		// buttons.
		getDialog().setCanceledOnTouchOutside(false);
		
		View view = inflater.inflate(R.layout.reminder_dialog, container);

		Views.inject(this, view);
		
		noThanks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
        		Intent intent = new Intent();

        		// The caller must have set the target with setTargetFragment. The result is
        		// delivered by a direct call, before the dialog is dismissed.
        		getTargetFragment().onActivityResult(AppConstants.REQUEST_CODE_REMINDER_DIALOG, Activity.RESULT_OK, intent);
        		
        		getDialog().dismiss();
            }
        });
		
		yesPlease.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
        		Intent intent = new Intent();
        		intent.putExtra(INTENT_EXTRA_SET_REMINDER, true);

        		getTargetFragment().onActivityResult(AppConstants.REQUEST_CODE_REMINDER_DIALOG, Activity.RESULT_OK, intent);
        		
        		getDialog().dismiss();
            }
        });
		
		return view;
	}
}
