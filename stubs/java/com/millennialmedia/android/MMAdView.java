package com.millennialmedia.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for Millennial Media's banner view, which is not served: layouts hold it, and it
 * shows no ad; getAd leaves it hidden.
 */
public class MMAdView extends View {

    private MMRequest request;

    public MMAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMMRequest(MMRequest request) {
        this.request = request;
    }

    public void getAd() {
        setVisibility(View.GONE);
    }
}
