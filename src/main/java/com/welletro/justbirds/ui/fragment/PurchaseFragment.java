/*
 * Screen for buying and downloading one region add-on, where the region comes from the "region"
 * argument. updateViews picks one of three flipper pages from billing state: not purchased shows
 * the offer, purchased but not downloaded shows progress, and downloaded shows success. The screen
 * refreshes on any shared-preference change, using a listener registered in onCreateView and
 * unregistered in onDestroyView, and on purchase bus events, which also clear the billing
 * manager's pending events.
 */
package com.welletro.justbirds.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.welletro.justbirds.R;
import com.welletro.justbirds.ui.utils.Events;
import com.welletro.justbirds.utils.BillingUtils;
import com.welletro.justbirds.utils.BirdsBillingManager;
import com.welletro.justbirds.utils.RegionsUtils;
import com.squareup.otto.Subscribe;

import javax.inject.Inject;

/**
 * A simple {@link android.support.v4.app.Fragment} subclass.
 */
public class PurchaseFragment extends BasicFragment
    implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Child indexes of the flipper; they must match the order of its children in the layout.
     */
    private static final int FLIPPER_PD_PURCHASE = 0;
    private static final int FLIPPER_PD_DOWNLOAD = 1;
    private static final int FLIPPER_PD_SUCCESS = 2;

    @Inject protected BirdsBillingManager mBillingManager;

    @InjectView(R.id.btn_purchase) Button mBtnPurchase;
    @InjectView(R.id.progress_text) TextView mProgressText;
    @InjectView(R.id.purchase_text) TextView mPurchaseText;
    @InjectView(R.id.iv_bird) ImageView mIvBird;
    @InjectView(R.id.flipper_purchase_download) ViewFlipper mFlipperPurchaseDownload;
    @InjectView(R.id.success_text) TextView mSuccessText;

    /**
     * The bundle is left empty; callers must add a "region" string before the view is created.
     */
    public static PurchaseFragment newInstance() {
        PurchaseFragment fragment = new PurchaseFragment();

        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_purchase, container, false);
        ButterKnife.inject(this, root);

        // register listener
        BillingUtils.registerListener(this);

        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // start billing helper
        mBillingManager.setupBilling();

        // Runs after billing setup so the first page shown matches the stored state.
        updateViews();
    }

    @OnClick(R.id.btn_purchase)
    public void onClickPurchase() {
        // A null region throws here on equals, so the argument is a precondition.
        String region = getArguments().getString("region");
        String sku = null;
        if (region.equals("ro"))
            sku = "sku_region_ro";
        else if (region.equals("uk"))
            sku = "sku_region_uk";
        else if (region.equals("ie"))
            sku = "sku_region_ie";
        else if (region.equals("se"))
            sku = "sku_region_se";
        else if (region.equals("dk"))
            sku = "sku_region_dk";
        else if (region.equals("fr"))
            sku = "sku_region_fr";
        else if (region.equals("de"))
            sku = "sku_region_de";
        else if (region.equals("us"))
            sku = "sku_region_us";
        // An unlisted region leaves sku null, so nothing is launched.
        if (!TextUtils.isEmpty(sku)) {
            mBillingManager.launchPurchaseFlow(getActivity(), sku, false);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Every key triggers a refresh, not only billing-related ones.
        updateViews();
    }

    @Subscribe
    public void onPurchased(Events.PurchasedEvent event) {
        // The dialog names the region carried by the event, which may differ from this screen's
        // region.
        alert(getString(R.string.purchase_done, RegionsUtils.getAddOnName(event.region)));
        updateViews();
        // clear all events
        mBillingManager.clearAllEvents();
    }

    @Subscribe
    public void onPurchaseError(Events.PurchaseErrorEvent event) {
        alert(getString(R.string.purchase_error));
        // clear all events
        mBillingManager.clearAllEvents();
    }

    // helpers

    private void updateViews() {
        String region = getArguments().getString("region");

        mIvBird.setImageResource(RegionsUtils.getPurchaseBird(region));
        // Purchase state is checked before download state, so an unpurchased region always shows
        // the offer page.
        if (!BillingUtils.hasPurchasedRegion(region)) {
            mPurchaseText.setText(RegionsUtils.getPurchaseText(region));
            mFlipperPurchaseDownload.setDisplayedChild(FLIPPER_PD_PURCHASE);
        } else if (!BillingUtils.hasDownloadedRegion(region)) {
            mProgressText.setText(getString(R.string.downloading_birds, RegionsUtils.getAddOnName(region)));
            mFlipperPurchaseDownload.setDisplayedChild(FLIPPER_PD_DOWNLOAD);
        } else {
            mSuccessText.setText(getString(R.string.success_downloading_birds, RegionsUtils.getAddOnName(region)));
            mFlipperPurchaseDownload.setDisplayedChild(FLIPPER_PD_SUCCESS);
        }
    }

    @Override
    public void onDestroyView() {
        ButterKnife.reset(this);
        // Pairs with the registration in onCreateView so a destroyed view stops getting preference
        // callbacks.
        BillingUtils.unregisterListener(this);
        super.onDestroyView();
    }

    private void alert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(getActivity());
        bld.setMessage(message);
        // The button does nothing itself; clicking it just dismisses the dialog.
        bld.setNeutralButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) { }
        });
        bld.create().show();
    }

}
