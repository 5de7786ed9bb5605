package com.sydafen.thirtydays.iab;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Google Play in-app billing, which can't be had here. Setup succeeds and every
 * purchase answers unpaid (the user cancelled); only a test's own call to answerNextPurchase can
 * make the next purchase answer paid (0) or "already owned" (7).
 */
public class IabHelper {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;

    private static int nextPurchaseResponse = BILLING_RESPONSE_RESULT_USER_CANCELED;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    private boolean setupDone;

    public IabHelper(Context context, String base64PublicKey) {
    }

    /**
     * For tests only: the response the next purchase answers with.
     */
    public static void answerNextPurchase(int response) {
        nextPurchaseResponse = response;
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        setupDone = true;
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
        if (!setupDone) throw new IllegalStateException("IAB helper is not set up.");
        int response = nextPurchaseResponse;
        nextPurchaseResponse = BILLING_RESPONSE_RESULT_USER_CANCELED;
        Log.d("IabHelper", "stand-in: purchase of " + sku + " answers " + response);
        IabResult result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Success" : "Purchase not made");
        listener.onIabPurchaseFinished(result, result.isSuccess() ? new Purchase(sku) : null);
    }

    public void dispose() {
        setupDone = false;
    }
}
