package com.eltenix.customer.stubs;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;
import com.eltenix.customer.ui.activity.details.FlatAdDetailsActivity;

import java.util.ArrayList;

/**
 * Stand-in for Google Play's billing service, bound by the start and the tests in its place: billing
 * is supported, the premium SKU has a price, nothing is bought, and a purchase hands back a buy
 * intent that nothing answers.
 */
public class PlayBillingService extends IInAppBillingService.Stub {

    private static final int RESULT_OK = 0;
    private static final int RESULT_ITEM_NOT_OWNED = 8;

    private final Context context;

    public PlayBillingService(Context context) {
        this.context = context;
    }

    /**
     * Answers RESULT_OK whatever the API version and type, where Play reports whether they are
     * supported.
     */
    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return RESULT_OK;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        // Only the premium SKU ever gets details, at a fixed price and whatever the type.
        if (skusBundle.getStringArrayList("ITEM_ID_LIST").contains(FlatAdDetailsActivity.PREMIUM)) {
            details.add("{\"productId\":\"" + FlatAdDetailsActivity.PREMIUM + "\",\"type\":\"inapp\","
                    + "\"price\":\"$1.99\",\"price_amount_micros\":1990000,\"price_currency_code\":\"USD\","
                    + "\"title\":\"Premium\",\"description\":\"Phones of all ads\"}");
        }
        Bundle result = ok();
        result.putStringArrayList("DETAILS_LIST", details);
        return result;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Intent intent = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending")
                .putExtra("sku", sku);
        Bundle result = ok();
        result.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE));
        return result;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle result = ok();
        result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
        result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
        result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
        return result;
    }

    /**
     * Always ITEM_NOT_OWNED, since the stub records no purchases to consume.
     */
    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return RESULT_ITEM_NOT_OWNED;
    }

    private static Bundle ok() {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", RESULT_OK);
        return bundle;
    }
}
