/*
 * Offers Facebook or generic sharing and reports the choice to its target fragment through
 * onActivityResult with REQUEST_CODE_SHARE_DIALOG. newInstance stores the share option as an
 * argument, and onCreateView hides the Facebook icon for GENERIC_SHARE_ONLY. Every button sends
 * RESULT_OK. Facebook and share put INTENT_EXTRA_SHARE_TO as FACEBOOK or GENERIC, while "no
 * thanks" instead carries the check box state under INTENT_EXTRA_DONT_ASK_AGAIN_SHARE.
 */
package com.sydafen.thirtydays.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;

import butterknife.InjectView;
import butterknife.Views;

import com.sydafen.thirtydays.R;
import com.sydafen.thirtydays.utils.AppConstants;

public class ShareDialog extends DialogFragment {
	
	/**
	 * The first pair of constants are values for the shareOption argument, and the second pair are
	 * values for the share-to result extra. Their values overlap: 1 means GENERIC_SHARE_ONLY as an
	 * option but FACEBOOK as a result, so read each constant only with its own key.
	 */
	public static final int GENERIC_SHARE_ONLY = 1;
	public static final int GENERIC_PLUS_FACEBOOK = 2;
	public static final int GENERIC = 2;
	public static final int FACEBOOK = 1;
	
	public static final String SHARE_OPTION = "shareOption";
	public static final String INTENT_EXTRA_DONT_ASK_AGAIN_SHARE = "dontAskAgainShare";
	public static final String INTENT_EXTRA_SHARE_TO = "shareto";
	
	/**
	 * Holds -1 until onCreateView reads the argument. Any value other than GENERIC_SHARE_ONLY,
	 * including GENERIC_PLUS_FACEBOOK, leaves the Facebook icon visible.
	 */
	int shareOption = -1;
	boolean buttonPressed = false;

	@InjectView(R.id.facebook)
	ImageView facebook;
	
	@InjectView(R.id.share)
	ImageView share;
	
	@InjectView(R.id.noThanks)
	Button noThanks;
	
	@InjectView(R.id.dontAskAgainShare)
	CheckBox dontAskAgainShare;
	
    /**
     * Create a new instance of ShareDialog.
     */
    public static ShareDialog newInstance(int shareOption) {
        ShareDialog f = new ShareDialog();

        // Supply the share option as an argument.
        Bundle args = new Bundle();
        args.putInt(SHARE_OPTION, shareOption);
        f.setArguments(args);

        return f;
    }
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// Tapping outside does not cancel, so one of the three buttons closes the dialog.
		getDialog().setCanceledOnTouchOutside(false);
		
		View view = inflater.inflate(R.layout.share_dialog, container);

		Views.inject(this, view);
		
		//which type of share needed
		shareOption = getArguments().getInt(SHARE_OPTION);
		
		//only show if needed
		if (shareOption == GENERIC_SHARE_ONLY)
			facebook.setVisibility(View.GONE);
			
		noThanks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
        		Intent intent = new Intent();
        		// The check box state is sent only with "no thanks"; the two share buttons do not
        		// report it.
        		intent.putExtra(INTENT_EXTRA_DONT_ASK_AGAIN_SHARE, dontAskAgainShare.isChecked());

        		// The caller must have set the target fragment. The result is delivered by a
        		// direct call, before the dialog is dismissed.
        		getTargetFragment().onActivityResult(AppConstants.REQUEST_CODE_SHARE_DIALOG, Activity.RESULT_OK, intent);
        		
        		getDialog().dismiss();
            }
        });
		
		facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
        		Intent intent = new Intent();
        		intent.putExtra(INTENT_EXTRA_SHARE_TO, FACEBOOK);

        		getTargetFragment().onActivityResult(AppConstants.REQUEST_CODE_SHARE_DIALOG, Activity.RESULT_OK, intent);
        		
        		getDialog().dismiss();
            }
        });
		
		share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
        		Intent intent = new Intent();
        		intent.putExtra(INTENT_EXTRA_SHARE_TO, GENERIC);

        		getTargetFragment().onActivityResult(AppConstants.REQUEST_CODE_SHARE_DIALOG, Activity.RESULT_OK, intent);
        		
        		getDialog().dismiss();
            }
        });
		
		return view;
	}
}
