/*
 * Shows the purchase screen for one region's add-on. The action bar header comes from the addon
 * extra when one is present, otherwise from the region code. On a fresh start, a PurchaseFragment
 * is added with the intent extras as its arguments. Activity results go to the injected billing
 * manager before super, and the Up button finishes the activity.
 */
package com.welletro.justbirds.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import com.lanbebex.utils.misc.UiUtils;
import com.welletro.justbirds.R;
import com.welletro.justbirds.model.BirdAddOn;
import com.welletro.justbirds.ui.fragment.PurchaseFragment;
import com.welletro.justbirds.utils.BirdsBillingManager;
import com.welletro.justbirds.utils.RegionsUtils;

import javax.inject.Inject;

import timber.log.Timber;

public class PurchaseActivity extends BirdsActivity {

    /**
     * Set by PurchaseActivity$$InjectAdapter.injectMembers, which also runs the member injection
     * for BirdsActivity.
     */
    @Inject protected BirdsBillingManager mBillingManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getActionBar().setDisplayHomeAsUpEnabled(true);

        // When the addon extra is present, the region extra is ignored, even though MainActivity
        // sends both.
        BirdAddOn addOn = getIntent().getParcelableExtra("addon");
        if (addOn != null) {
            getActionBar().setTitle(addOn.name);
            getActionBar().setIcon(addOn.icFlag);
            getActionBar().setSubtitle(getString(R.string.num_species, addOn.numSpecies));
        } else {
            // Calling equals on the literal keeps a null region from throwing. Codes match exactly
            // and are case-sensitive, so an unknown or null region leaves the title and icon
            // unchanged.
            String region = getIntent().getStringExtra("region");
            if ("ro".equals(region)) {
                getActionBar().setTitle(R.string.birds_romania);
                getActionBar().setIcon(R.drawable.ic_flag_ro);
            } else if ("uk".equals(region)) {
                getActionBar().setTitle(R.string.birds_uk);
                getActionBar().setIcon(R.drawable.ic_flag_uk);
            } else if ("ie".equals(region)) {
                getActionBar().setTitle(R.string.birds_ie);
                getActionBar().setIcon(R.drawable.ic_flag_ie);
            } else if ("se".equals(region)) {
                getActionBar().setTitle(R.string.birds_se);
                getActionBar().setIcon(R.drawable.ic_flag_se);
            } else if ("dk".equals(region)) {
                getActionBar().setTitle(R.string.birds_dk);
                getActionBar().setIcon(R.drawable.ic_flag_dk);
            } else if ("fr".equals(region)) {
                getActionBar().setTitle(R.string.birds_fr);
                getActionBar().setIcon(R.drawable.ic_flag_fr);
            } else if ("de".equals(region)) {
                getActionBar().setTitle(R.string.birds_de);
                getActionBar().setIcon(R.drawable.ic_flag_de);
            } else if ("us".equals(region)) {
                getActionBar().setTitle(R.string.birds_us);
                getActionBar().setIcon(R.drawable.ic_flag_us);
            }
            // The subtitle is set even when no region matched, and the raw region, possibly null,
            // is passed to getPurchasableCount.
            getActionBar().setSubtitle(getString(R.string.num_species, RegionsUtils.getPurchasableCount(region)));
        }

        // Skipped on recreation, because the fragment manager restores the existing
        // PurchaseFragment.
        if (savedInstanceState == null) {
            Fragment frag = PurchaseFragment.newInstance();
            frag.setArguments(UiUtils.intentToFragmentArguments(getIntent()));
            final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // The fragment fills the window's root content view, since this activity sets no
            // layout of its own.
            ft.add(android.R.id.content, frag);
            ft.commit();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Timber.d("onActivityResult("+requestCode+","+resultCode+","+data);

        // pass on the activity result to the billing manager for handling
        if (!mBillingManager.handleBillingActivityResult(requestCode, resultCode, data)) {
            // Results that the billing manager does not claim are passed to super.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        // Only the Up button is handled here; every other item falls through to super.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                handled = true;
        }
        return handled ? true : super.onOptionsItemSelected(item);
    }
}
