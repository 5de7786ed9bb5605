package com.doomonafireball.betterpickers.radialtimepicker;

/**
 * Stand-in for Better Pickers' radial time picker view, which is not served; only its type is
 * named by the app.
 */
public class RadialPickerLayout {
}
