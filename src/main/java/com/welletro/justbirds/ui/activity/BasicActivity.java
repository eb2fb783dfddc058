/*
 * Base screen that has the application object inject the event bus and state manager in onCreate,
 * so subclasses can use both fields once super.onCreate has returned.
 */
package com.welletro.justbirds.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.welletro.justbirds.provider.StateManager;
import com.welletro.justbirds.ui.utils.BirdsApplication;
import com.squareup.otto.Bus;

import javax.inject.Inject;

public abstract class BasicActivity extends FragmentActivity {

    @Inject protected Bus mBus;

    @Inject protected StateManager mStateManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BirdsApplication.get().inject(this);
    }
}
