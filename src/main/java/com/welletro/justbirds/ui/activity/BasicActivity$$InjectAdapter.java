/*
 * Dagger binding that fills the two injected fields of BasicActivity. attach must run first: it
 * asks the linker for the StateManager and Bus bindings by key. injectMembers then copies each
 * binding's current value into the activity. getDependencies reports both as members-injection
 * dependencies so the graph links them before use. The null first key and the absence of a
 * provider mean this binding only injects an existing activity and never creates one.
 */
package com.welletro.justbirds.ui.activity;

import com.welletro.justbirds.provider.StateManager;
import com.squareup.otto.Bus;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding that injects the members of {@link BasicActivity}.
 */
public final class BasicActivity$$InjectAdapter extends Binding<BasicActivity>
        implements MembersInjector<BasicActivity> {
    private Binding<StateManager> mStateManager;
    private Binding<Bus> mBus;

    public BasicActivity$$InjectAdapter() {
        super(null, "members/com.welletro.justbirds.ui.activity.BasicActivity", false,
                BasicActivity.class);
    }

    @Override
    public void attach(Linker linker) {
        mStateManager = (Binding<StateManager>) linker.requestBinding("com.welletro.justbirds.provider.StateManager",
                BasicActivity.class, getClass().getClassLoader());
        mBus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus",
                BasicActivity.class, getClass().getClassLoader());
    
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings,
            Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(mStateManager);
        injectMembersBindings.add(mBus);
    }

    @Override
    public void injectMembers(BasicActivity object) {
        object.mStateManager = mStateManager.get();
        object.mBus = mBus.get();
    }
}
