/*
 * Shows a number field, an error label and a Set button; Set parses a whole number, rejects it if
 * it is below the optional minimum that newInstance stored in the arguments, and otherwise passes
 * it to the hosting activity and dismisses the dialog.
 */
package com.doomonafireball.betterpickers.numberpicker;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for Better Pickers' number dialog, which is not served: the user types a whole
 * number; Set refuses one below the minimum and otherwise hands it to the activity's
 * onDialogNumberSet.
 */
public class NumberPickerDialogFragment extends DialogFragment {

    private static final String STYLE = "style";
    private static final String MIN = "min";

    public interface NumberPickerDialogHandler {
        void onDialogNumberSet(int reference, int number, double decimal, boolean isNegative, double fullNumber);
    }

    static NumberPickerDialogFragment newInstance(int styleResId, Integer minNumber) {
        NumberPickerDialogFragment fragment = new NumberPickerDialogFragment();
        Bundle args = new Bundle();
        args.putInt(STYLE, styleResId);
        if (minNumber != null) args.putInt(MIN, minNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, getArguments().getInt(STYLE));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText number = new EditText(getActivity());
        number.setInputType(InputType.TYPE_CLASS_NUMBER);
        final TextView error = new TextView(getActivity());
        Button set = new Button(getActivity());
        set.setText("Set");
        layout.addView(number);
        layout.addView(error);
        layout.addView(set);

        set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int value;
                try {
                    value = Integer.parseInt(number.getText().toString());
                } catch (NumberFormatException e) {
                    error.setText("Enter a number");
                    return;
                }
                if (getArguments().containsKey(MIN) && value < getArguments().getInt(MIN)) {
                    error.setText("Min value is " + getArguments().getInt(MIN));
                    return;
                }
                if (getActivity() instanceof NumberPickerDialogHandler) {
                    ((NumberPickerDialogHandler) getActivity()).onDialogNumberSet(0, value, 0, value < 0, value);
                }
                dismiss();
            }
        });
        return layout;
    }
}
