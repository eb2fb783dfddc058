// Stand-in for Google Play's in-app billing service (v3), not available on this machine: it answers
// unpaid. No SKU is for sale and nothing is owned; only a test's own call (putOnSaleForTest, then
// completePurchase with the buy intent the app started) can sell one. State lives in memory.
package com.android.vending.billing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public final class InAppBillingService {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    private static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;

    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String BUY_INTENT = "BUY_INTENT";
    public static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String INAPP_PURCHASE_ITEM_LIST = "INAPP_PURCHASE_ITEM_LIST";
    private static final String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";
    private static final String EXTRA_SKU = "sku";

    private static final Set<String> sOnSale = new HashSet<>();
    private static final Set<String> sOwned = new HashSet<>();

    private InAppBillingService() {
    }

    /** RESPONSE_CODE and INAPP_PURCHASE_ITEM_LIST: the SKUs the calling app owns on this device. */
    public static synchronized Bundle getPurchases(Context context) {
        Bundle bundle = response(BILLING_RESPONSE_RESULT_OK);
        bundle.putStringArrayList(INAPP_PURCHASE_ITEM_LIST, new ArrayList<>(sOwned));
        return bundle;
    }

    /** RESPONSE_CODE, and BUY_INTENT (to start for result) when the SKU is for sale and not owned. */
    public static synchronized Bundle getBuyIntent(Context context, String sku) {
        if (sOwned.contains(sku)) {
            return response(BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED);
        }
        if (!sOnSale.contains(sku)) {
            return response(BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE);
        }
        Bundle bundle = response(BILLING_RESPONSE_RESULT_OK);
        bundle.putParcelable(BUY_INTENT, new Intent(ACTION_PURCHASE).setPackage("com.android.vending")
                .putExtra(EXTRA_SKU, sku));
        return bundle;
    }

    /** Test only: puts a SKU on sale, so that getBuyIntent answers OK for it. */
    public static synchronized void putOnSaleForTest(String sku) {
        sOnSale.add(sku);
    }

    /** Test only: withdraws every SKU from sale and forgets what is owned. */
    public static synchronized void resetForTest() {
        sOnSale.clear();
        sOwned.clear();
    }

    /**
     * The result Play returns when the user pays on the screen of {@code buyIntent}: the SKU becomes
     * owned and the Intent carries RESPONSE_CODE OK and INAPP_PURCHASE_DATA. A SKU not on sale (or
     * already owned) gives only the matching error RESPONSE_CODE.
     */
    public static synchronized Intent completePurchase(Intent buyIntent) {
        String sku = buyIntent.getStringExtra(EXTRA_SKU);
        if (!sOnSale.contains(sku)) {
            return result(BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE);
        }
        if (!sOwned.add(sku)) {
            return result(BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED);
        }
        try {
            JSONObject data = new JSONObject().put("productId", sku)
                    .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                    .put("purchaseToken", UUID.randomUUID().toString());
            return result(BILLING_RESPONSE_RESULT_OK).putExtra(INAPP_PURCHASE_DATA, data.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The result Play returns when the user backs out of the purchase screen. */
    public static Intent cancelPurchase() {
        return result(BILLING_RESPONSE_RESULT_USER_CANCELED);
    }

    private static Bundle response(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt(RESPONSE_CODE, code);
        return bundle;
    }

    private static Intent result(int code) {
        return new Intent().putExtra(RESPONSE_CODE, code);
    }
}
