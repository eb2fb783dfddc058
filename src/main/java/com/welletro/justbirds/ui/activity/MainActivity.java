/*
 * Runs the main screen. It lays out activity_main, lets ActivityHelper set up the drawer and, on a
 * fresh start, adds MainFragment with the launching intent's extras as its arguments. Lifecycle
 * calls are passed on in pairs: the Google connection opens in onStart and closes in onStop, and
 * the event bus registration lasts from onResume to onPause, so onCountSpecies updates the
 * subtitle only while the screen is in the foreground. Dialog and drawer callbacks send a language
 * choice to the state manager, an add-on choice to PurchaseActivity, and a new-activity notice to
 * close the drawer.
 */
package com.welletro.justbirds.ui.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.MenuItem;

import com.lanbebex.utils.misc.UiUtils;
import com.welletro.justbirds.R;
import com.welletro.justbirds.model.BirdAddOn;
import com.welletro.justbirds.ui.dialog.AddOnDialogFragment;
import com.welletro.justbirds.ui.dialog.LanguageDialogFragment;
import com.welletro.justbirds.ui.fragment.LeftFragment;
import com.welletro.justbirds.ui.fragment.MainFragment;
import com.welletro.justbirds.ui.utils.ActivityHelper;
import com.welletro.justbirds.ui.utils.Events;
import com.welletro.justbirds.utils.RegionsUtils;
import com.squareup.otto.Subscribe;

import fr.nicolaspomepuy.discreetapprate.AppRate;
import fr.nicolaspomepuy.discreetapprate.RetryPolicy;

public class MainActivity extends BirdsActivity implements LanguageDialogFragment.Callback, AddOnDialogFragment.Callback,
        LeftFragment.Callback {

    protected ActivityHelper mHelper = new ActivityHelper(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        mHelper.setupDrawer(savedInstanceState);

        getActionBar().setTitle(R.string.all_birds);

        // Runs only on first creation; after recreation the fragment manager restores the existing
        // MainFragment, and adding one here would stack a second copy in R.id.content.
        if (savedInstanceState == null) {
            Fragment frag = MainFragment.newInstance();
            frag.setArguments(UiUtils.intentToFragmentArguments(getIntent()));
            final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.content, frag);
            ft.commit();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mHelper.onPostCreate();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mHelper.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The state manager's Google handling sees the result first; only results it does not
        // claim reach super.
        boolean handled = mStateManager.handleActivityResultGoogle(requestCode, resultCode, data);
        if (!handled) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final boolean handledDrawer = mHelper.onOptionsItemSelected(item);
        // When the helper claims the item, true is returned and super never sees it.
        return handledDrawer ? true : super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        boolean isHandled = mHelper.onBackPressed();
        if (!isHandled) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        mStateManager.connectGoogle(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Events posted between onPause and the next onResume are not delivered to this activity.
        mBus.register(this);

        // The drawer is peeked on every resume until the state manager reports that it has been
        // discovered.
        if (!mStateManager.hasDiscoveredDrawer()) {
            mHelper.peekDrawer();
        }

        // A fresh AppRate setup is built on each resume, and checkAndShow applies the limits set
        // in getAppRate.
        getAppRate().checkAndShow();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mBus.unregister(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mStateManager.disconnectGoogle();
    }

    @Subscribe
    public void onCountSpecies(Events.CountSpecies event) {
        // The species count from the event is filled into the num_species string.
        getActionBar().setSubtitle(getString(R.string.num_species, event.count));
    }

    // callback DialogFragment language
    @Override
    public void onDialogLanguagePositiveClick(String chosenLanguage) {
        mStateManager.setBirdLanguage(chosenLanguage);
    }

    // callback DialogFragment purchase add-on
    @Override
    public void onDialogPackagePositiveClick(int position) {
        Intent intent = new Intent(this, PurchaseActivity.class);
        // The position chosen in the dialog selects the add-on from getAddOnsForSale, and that
        // add-on's own region is what PurchaseActivity receives.
        BirdAddOn addOn = RegionsUtils.getAddOnsForSale().get(position);
        // PurchaseActivity reads the addon extra first and falls back to region only when addon is
        // missing.
        intent.putExtra("addon", addOn);
        // also pass the region of the add-on
        intent.putExtra("region", addOn.region);
        startActivity(intent);
    }

    // callback leftFragment
    @Override
    public void onNewActivity() {
        // Gravity.START picks the drawer on the layout's start edge.
        mHelper.closeDrawer(Gravity.START);
    }

    public AppRate getAppRate() {
        RetryPolicy policy = RetryPolicy.EXPONENTIAL;

        // The time values are millisecond products: 60 * 1000 = 60,000 (one minute), 3 * 60 * 60 *
        // 1000 = 10,800,000 (three hours) and 3 * 24 * 60 * 60 * 1000 = 259,200,000 (three days).
        // Each fits in an int.
        return AppRate.with(this)
                .initialLaunchCount(10)
                .minInterval(60 * 1000)
                .text(R.string.rate_text)
                .retryPolicy(policy)
                .debug(false)
                .pauseAfterCrash(3 * 60 * 60 * 1000)
                .installedSince(3 * 24 * 60 * 60 * 1000)
                .delay(300);
    }
}
