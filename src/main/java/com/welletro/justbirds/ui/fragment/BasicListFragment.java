/*
 * Gives list fragments the injected StateManager and Bus; injection runs in onAttach, before the
 * later lifecycle callbacks use those fields.
 */
package com.welletro.justbirds.ui.fragment;

import android.app.Activity;
import android.support.v4.app.ListFragment;

import com.welletro.justbirds.provider.StateManager;
import com.welletro.justbirds.ui.utils.BirdsApplication;
import com.squareup.otto.Bus;

import javax.inject.Inject;

/**
 * List counterpart of BasicFragment: injected on attach and registered on the bus while resumed.
 */
public abstract class BasicListFragment extends ListFragment {

    @Inject protected StateManager mStateManager;

    @Inject protected Bus mBus;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        BirdsApplication.get().inject(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering in onResume and unregistering in onPause keeps the pair balanced, so bus
        // events reach the fragment only while it is in the foreground.
        mBus.register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        mBus.unregister(this);
    }
}
