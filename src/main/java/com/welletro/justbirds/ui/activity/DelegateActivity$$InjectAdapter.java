/*
 * Dagger binding that can both create a DelegateActivity and inject one. attach must run first: it
 * requests the billing manager binding and, through the members key, the binding for
 * BasicActivity's fields. get builds the activity with its no-argument constructor and injects it.
 * injectMembers sets the billing manager and then passes the object to the supertype binding,
 * which fills the bus and state manager. Both bindings are reported as members-injection
 * dependencies so the graph links them first.
 */
package com.welletro.justbirds.ui.activity;

import com.welletro.justbirds.utils.BirdsBillingManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@link DelegateActivity} that injects its own fields and those of its supertype.
 */
public final class DelegateActivity$$InjectAdapter extends Binding<DelegateActivity> implements
        Provider<DelegateActivity>, MembersInjector<DelegateActivity> {
    private Binding<BirdsBillingManager> mBillingManager;
    private Binding<BasicActivity> supertype;
    
    public DelegateActivity$$InjectAdapter() {
        super("com.welletro.justbirds.ui.activity.DelegateActivity", "members/com.welletro.justbirds.ui.activity.DelegateActivity", false,
                DelegateActivity.class);
    }

    @Override
    public void attach(Linker linker) {
        mBillingManager = (Binding<BirdsBillingManager>) linker.requestBinding("com.welletro.justbirds.utils.BirdsBillingManager", DelegateActivity.class, getClass().getClassLoader());
        supertype = (Binding<BasicActivity>) linker.requestBinding("members/com.welletro.justbirds.ui.activity.BasicActivity", DelegateActivity.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings,
            Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(mBillingManager);
        injectMembersBindings.add(supertype);
    }

    @Override
    public DelegateActivity get() {
        DelegateActivity result = new DelegateActivity();
        // A created instance gets the same field injection as one passed in from outside.
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(DelegateActivity object) {
        object.mBillingManager = mBillingManager.get();
        // The supertype binding fills the fields declared in BasicActivity, so a DelegateActivity
        // gets all three injected fields.
        supertype.injectMembers(object);
    }
}
