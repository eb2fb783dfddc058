package com.welletro.justbirds.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.InAppBillingService;
import com.lanbebex.utils.ui.BasicApplication;
import com.squareup.otto.Bus;
import com.squareup.otto.Produce;
import com.welletro.justbirds.provider.StateManager;
import com.welletro.justbirds.ui.utils.Events;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

import timber.log.Timber;

/**
 * Buys the regional add-ons through in-app billing and records what the billing service says is
 * owned. Results are posted as PurchasedEvent / PurchaseErrorEvent and kept for late subscribers
 * until clearAllEvents.
 */
public class BirdsBillingManager {
    private static final int REQUEST_CODE = 10001;
    private static final String SKU_PREFIX = "sku_region_";

    private Bus mBus;
    private StateManager mStateManager;
    private String mPendingSku;
    private Events.PurchasedEvent mPurchasedEvent;
    private Events.PurchaseErrorEvent mPurchaseErrorEvent;

    public BirdsBillingManager(Bus bus, StateManager stateManager) {
        mBus = bus;
        mStateManager = stateManager;
        mBus.register(this);
    }

    /**
     * Records every region the billing service lists as owned, and starts the download of an owned
     * region that is neither downloaded nor downloading. Safe to call any number of times.
     */
    public void setupBilling() {
        Bundle purchases = InAppBillingService.getPurchases(BasicApplication.getContext());
        for (String sku : purchases.getStringArrayList(InAppBillingService.INAPP_PURCHASE_ITEM_LIST)) {
            if (!sku.startsWith(SKU_PREFIX))
                continue;
            String region = sku.substring(SKU_PREFIX.length());
            BillingUtils.savePurchasedRegion(region);
            if (!BillingUtils.hasDownloadedRegion(region) && !BillingUtils.hasDownloadInProgress(region)) {
                mStateManager.downloadRegion(region);
            }
        }
    }

    /**
     * Starts the billing screen for {@code sku}; its result comes back through the activity's
     * onActivityResult into handleBillingActivityResult. The last argument is kept for callers;
     * nothing here depends on it.
     */
    public void launchPurchaseFlow(Activity activity, String sku, boolean unused) {
        Bundle buy = InAppBillingService.getBuyIntent(activity, sku);
        int response = buy.getInt(InAppBillingService.RESPONSE_CODE);
        Intent buyIntent = buy.getParcelable(InAppBillingService.BUY_INTENT);
        if (response != InAppBillingService.BILLING_RESPONSE_RESULT_OK || buyIntent == null) {
            Timber.d("Cannot buy " + sku + ", response " + response);
            boolean owned = response == InAppBillingService.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED;
            if (owned) {
                setupBilling();
            }
            postError(owned);
            return;
        }
        mPendingSku = sku;
        activity.startActivityForResult(buyIntent, REQUEST_CODE);
    }

    /**
     * @return false when the result is not from the billing screen
     */
    public boolean handleBillingActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE) {
            return false;
        }
        String sku = mPendingSku;
        mPendingSku = null;
        if (sku != null && resultCode == Activity.RESULT_OK && data != null
                && data.getIntExtra(InAppBillingService.RESPONSE_CODE, -1) == InAppBillingService.BILLING_RESPONSE_RESULT_OK
                && isPurchased(sku, data.getStringExtra(InAppBillingService.INAPP_PURCHASE_DATA))) {
            String region = sku.substring(SKU_PREFIX.length());
            BillingUtils.savePurchasedRegion(region);
            mPurchasedEvent = new Events.PurchasedEvent(region);
            mBus.post(mPurchasedEvent);
            mStateManager.downloadRegion(region);
        } else {
            Timber.d("Purchase of " + sku + " failed, result " + resultCode);
            postError(false);
        }
        return true;
    }

    /** The purchase data names {@code sku} as purchased, and the billing service lists it as owned. */
    private boolean isPurchased(String sku, String purchaseData) {
        if (purchaseData == null || !sku.startsWith(SKU_PREFIX)) {
            return false;
        }
        try {
            JSONObject purchase = new JSONObject(purchaseData);
            if (!sku.equals(purchase.optString("productId")) || purchase.optInt("purchaseState", -1) != 0) {
                return false;
            }
        } catch (JSONException e) {
            Timber.w(e, "Bad purchase data");
            return false;
        }
        List<String> owned = InAppBillingService.getPurchases(BasicApplication.getContext())
                .getStringArrayList(InAppBillingService.INAPP_PURCHASE_ITEM_LIST);
        return owned != null && owned.contains(sku);
    }

    private void postError(boolean itemAlreadyOwned) {
        mPurchaseErrorEvent = new Events.PurchaseErrorEvent(itemAlreadyOwned);
        mBus.post(mPurchaseErrorEvent);
    }

    public void clearAllEvents() {
        mPurchasedEvent = null;
        mPurchaseErrorEvent = null;
    }

    @Produce
    public Events.PurchasedEvent producePurchased() {
        return mPurchasedEvent;
    }

    @Produce
    public Events.PurchaseErrorEvent producePurchaseError() {
        return mPurchaseErrorEvent;
    }
}
