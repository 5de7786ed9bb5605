package com.doomonafireball.betterpickers.radialtimepicker;

/**
 * Stand-in for Better Pickers' radial time picker dialog, which is not served; only its listener
 * type is named by the app.
 */
public class RadialTimePickerDialog {

    public interface OnTimeSetListener {
        void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute);
    }
}
