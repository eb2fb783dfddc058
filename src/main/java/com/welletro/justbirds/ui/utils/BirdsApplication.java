/*
 * Application entry point that, when the process starts, brings up crash reporting and logging,
 * analytics, the Parse client and the Dagger object graph. It then injects itself and lets
 * StateManager run its cold-start setup. Other classes reach the graph through inject, and the
 * static get returns the running instance.
 */
package com.welletro.justbirds.ui.utils;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.lanbebex.utils.misc.MiscUtils;
import com.lanbebex.utils.ui.BasicApplication;
import com.welletro.justbirds.R;
import com.welletro.justbirds.provider.StateManager;
import com.welletro.justbirds.utils.CrashlyticsTree;
import com.welletro.justbirds.utils.Modules;
import com.parse.Parse;

import dagger.ObjectGraph;

import fr.nicolaspomepuy.discreetapprate.AppRate;

import javax.inject.Inject;

import timber.log.Timber;

public class BirdsApplication extends BasicApplication {
    private ObjectGraph mGraph;
    @Inject StateManager mStateManager;

    @Override
    public void onCreate() {
        super.onCreate();
        startCrashlytics();
        // Planted after Crashlytics.start so the tree has a started reporter to forward to.
        Timber.plant(new CrashlyticsTree());
        init();
    }

    private void init() {
        GoogleAnalytics.getInstance(this).setAppOptOut(false);
        AppRate.initExceptionHandler(this);
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId("YOUR_PARSE_APPLICATION_ID")
                .clientKey("YOUR_PARSE_CLIENT_KEY")
                .server(getString(R.string.parse_server))
                .build());

        // The graph must exist before inject(this) below, and inject must run before mStateManager
        // is touched, since that field is null until the graph fills it.
        mGraph = ObjectGraph.create(Modules.list(this));
        inject(this);

        mStateManager.initializeEveryColdStart();
    }

    public void startCrashlytics() {
        Crashlytics.start(this);
        Crashlytics.setUserIdentifier(MiscUtils.getDeviceId());
        Crashlytics.setString("Installer", MiscUtils.getInstaller());
    }

    public void inject(Object object) {
        // mGraph stays null until onCreate has run init, so calling this earlier throws
        // NullPointerException.
        mGraph.inject(object);
    }

    public static BirdsApplication get() {
        // The cast assumes the context kept by BasicApplication is this application; it fails with
        // ClassCastException otherwise.
        return (BirdsApplication) BasicApplication.getContext();
    }
}
