package com.welletro.justbirds.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.lanbebex.utils.misc.GlobalUtils;
import com.lanbebex.utils.misc.MiscUtils;
import com.welletro.justbirds.utils.BirdsBillingManager;

import javax.inject.Inject;

import timber.log.Timber;

/**
 * Starting activity of the app - does the first run initialization and billing setup,
 * then launches {@link MainActivity} without creating any UI of its own.
 */
public class DelegateActivity extends BasicActivity {

    @Inject protected BirdsBillingManager mBillingManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(0, 0); //suggest we don't want any transition animation
        if (!isTaskRoot()) { //don't go further if this is not the root of its task
            // When a task already exists, for example on a launcher relaunch, it just closes and
            // the current screen stays in front.
            finish();
        } else {
            if (GlobalUtils.isFirstTime()) { //first time starting, do initialization
                Timber.d("FIRST TIME");
                mStateManager.initializeFirstTime();
                // The flag is cleared only after initialization returns, so a failure there
                // repeats initialization on the next launch.
                GlobalUtils.saveFirstTime(false);
            }

            mBillingManager.setupBilling();
            // Saved on every root launch, after billing setup.
            GlobalUtils.saveVersionCode(MiscUtils.getCurrentVersionCode());

            Intent launchIntent = new Intent(this, MainActivity.class);
            startActivity(launchIntent);
            // Finishing keeps this activity out of the back stack, so Back from MainActivity
            // leaves the app.
            finish();
        }
    }
}
