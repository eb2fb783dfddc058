package com.welletro.justbirds.ui.fragment;

import com.welletro.justbirds.utils.BirdsStoreManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for members of type OurAppsFragment.
 */
public final class OurAppsFragment$$InjectAdapter extends Binding<OurAppsFragment>
        implements Provider<OurAppsFragment>, MembersInjector<OurAppsFragment> {
    private Binding<BirdsStoreManager> mStoreManager;
    private Binding<BasicListFragment> supertype;

    /**
     * Arguments are the provide key, the members key, not a singleton, and the class requiring it.
     */
    public OurAppsFragment$$InjectAdapter() {
        super("com.welletro.justbirds.ui.fragment.OurAppsFragment", "members/com.welletro.justbirds.ui.fragment.OurAppsFragment", false,
                OurAppsFragment.class);
    }

    /**
     * Used internally by Dagger to inject this type's dependencies.
     *
     * @param linker the linker this binding should use to inject dependencies
     */
    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        // The key is the full class name, so it has to match the key BirdsStoreManager is bound
        // under.
        this.mStoreManager = (Binding<BirdsStoreManager>) linker.requestBinding(
                "com.welletro.justbirds.utils.BirdsStoreManager", OurAppsFragment.class, getClass().getClassLoader());
        // The last two flags are mustHaveInjections=false and library=true, so BasicListFragment
        // may have no injectable members of its own.
        this.supertype = (Binding<BasicListFragment>) linker.requestBinding(
                "members/com.welletro.justbirds.ui.fragment.BasicListFragment", OurAppsFragment.class, getClass().getClassLoader(), false,
                true);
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
        injectMembersBindings.add(mStoreManager);
        injectMembersBindings.add(supertype);
    }

    /**
     * Used internally by Dagger to provide dependency-injected instances of this type for injections
     * and module method bindings.
     *
     * @return a fully injected instance of this type
     */
    @Override
    public OurAppsFragment get() {
        // get() builds with the no-arg constructor, then injects like any other instance.
        OurAppsFragment result = new OurAppsFragment();
        injectMembers(result);
        return result;
    }

    /**
     * Used internally by Dagger to inject members on injections of this type's supertypes.
     *
     * @param object the object to inject members on
     */
    @Override
    public void injectMembers(OurAppsFragment object) {
        object.mStoreManager = mStoreManager.get();
        // This class's field is set first, then BasicListFragment's members.
        supertype.injectMembers(object);
    }
}
