package com.welletro.justbirds.ui.fragment;

import com.welletro.justbirds.utils.BirdsBillingManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for members of type PurchaseFragment.
 */
public final class PurchaseFragment$$InjectAdapter extends Binding<PurchaseFragment>
        implements Provider<PurchaseFragment>, MembersInjector<PurchaseFragment> {
    private Binding<BirdsBillingManager> mBillingManager;
    private Binding<BasicFragment> supertype;

    /**
     * Arguments are the provide key, the members key, not a singleton, and the class requiring it.
     */
    public PurchaseFragment$$InjectAdapter() {
        super("com.welletro.justbirds.ui.fragment.PurchaseFragment", "members/com.welletro.justbirds.ui.fragment.PurchaseFragment", false,
                PurchaseFragment.class);
    }

    /**
     * Used internally by Dagger to inject this type's dependencies.
     *
     * @param linker the linker this binding should use to inject dependencies
     */
    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        // The key is the full class name, so it has to match the key BirdsBillingManager is bound
        // under.
        this.mBillingManager = (Binding<BirdsBillingManager>) linker.requestBinding(
                "com.welletro.justbirds.utils.BirdsBillingManager", PurchaseFragment.class, getClass().getClassLoader());
        // The last two flags are mustHaveInjections=false and library=true, so BasicFragment may
        // have no injectable members of its own.
        this.supertype = (Binding<BasicFragment>) linker.requestBinding("members/com.welletro.justbirds.ui.fragment.BasicFragment",
                PurchaseFragment.class, getClass().getClassLoader(), false, true);
    }

    /**
     * Used internally by Dagger to gather this type's dependencies.
     *
     * @param getBindings a set that this binding should add its dependencies to
     * @param injectMembersBindings a set that this binding should add its members bindings' dependencies to
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Both go to the members set; construction needs no bindings because the no-arg
        // constructor is used.
        injectMembersBindings.add(mBillingManager);
        injectMembersBindings.add(supertype);
    }

    /**
     * Used internally by Dagger to provide dependency-injected instances of this type for injections
     * and module method bindings.
     *
     * @return a fully injected instance of this type
     */
    @Override
    public PurchaseFragment get() {
        // get() builds with the no-arg constructor, then injects like any other instance.
        PurchaseFragment result = new PurchaseFragment();
        injectMembers(result);
        return result;
    }

    /**
     * Used internally by Dagger to inject members on injections of this type's supertypes.
     *
     * @param object the object to inject members on
     */
    @Override
    public void injectMembers(PurchaseFragment object) {
        object.mBillingManager = mBillingManager.get();
        // This class's field is set first, then BasicFragment's members.
        supertype.injectMembers(object);
    }
}
