package com.doomonafireball.betterpickers.numberpicker;

import android.support.v4.app.FragmentManager;

/**
 * Stand-in for Better Pickers' number picker builder, which is not served: collects the settings
 * the app gives and shows a NumberPickerDialogFragment.
 */
public class NumberPickerBuilder {

    private FragmentManager manager;
    private int styleResId;
    private Integer minNumber;

    public NumberPickerBuilder setFragmentManager(FragmentManager manager) {
        this.manager = manager;
        return this;
    }

    public NumberPickerBuilder setStyleResId(int styleResId) {
        this.styleResId = styleResId;
        return this;
    }

    public NumberPickerBuilder setMinNumber(int minNumber) {
        this.minNumber = minNumber;
        return this;
    }

    /**
     * The stand-in takes whole numbers only, so the sign and decimal keys are never shown.
     */
    public NumberPickerBuilder setPlusMinusVisibility(int visibility) {
        return this;
    }

    /**
     * This stub ignores the argument and has no decimal key, unlike Better Pickers, where this
     * shows or hides it.
     */
    public NumberPickerBuilder setDecimalVisibility(int visibility) {
        return this;
    }

    public void show() {
        NumberPickerDialogFragment.newInstance(styleResId, minNumber).show(manager, "number_dialog");
    }
}
