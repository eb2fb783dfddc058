package com.welletro.justbirds.ui.fragment;

import android.app.Activity;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.welletro.justbirds.provider.StateManager;
import com.welletro.justbirds.ui.utils.BirdsApplication;
import com.squareup.otto.Bus;

import javax.inject.Inject;

/**
 * Base fragment: injects itself on attach, so the fields are set before onActivityCreated, and is
 * registered on the bus only while resumed.
 */
public abstract class BasicFragment extends Fragment {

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
        mBus.register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        mBus.unregister(this);
    }

    /**
     * The data Uri of the host's intent, put in the arguments by UiUtils.intentToFragmentArguments.
     */
    protected Uri getUri() {
        return getArguments().getParcelable("_uri");
    }
}
