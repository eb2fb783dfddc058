package com.welletro.justbirds.ui.activity;

import com.welletro.justbirds.utils.BirdsBillingManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding representing an object's dependencies. This binding's own methods are
 * invoked in the following order:
 * <ol>
 * <li>{@link #attach(Linker)} links all dependencies of the binding.
 * <li>{@link #getDependencies(Set,Set)} retrieves those dependencies.
 * <li>{@link #injectMembers(T)} injects an instance with its dependencies.
 * </ol>
 * <p>Note that this class implements both {@code Binding} and {@code MembersInjector}. When
 * possible, we look up a binding first so that specialized types can be returned. Otherwise we
 * fall back to the less specific members injector.
 */
public final class PurchaseActivity$$InjectAdapter extends Binding<PurchaseActivity> implements Provider<PurchaseActivity>, MembersInjector<PurchaseActivity> {
  /**
   * Filled in attach; these two bindings must be linked before injectMembers runs.
   */
  private Binding<BirdsBillingManager> mBillingManager;
  private Binding<BirdsActivity> supertype;

  public PurchaseActivity$$InjectAdapter() {
    // The provide key is the plain class name, and the members key carries the "members/" prefix.
    // false marks the binding as not a singleton.
    super("com.welletro.justbirds.ui.activity.PurchaseActivity", "members/com.welletro.justbirds.ui.activity.PurchaseActivity", false, PurchaseActivity.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    mBillingManager = (Binding<BirdsBillingManager>)linker.requestBinding("com.welletro.justbirds.utils.BirdsBillingManager", PurchaseActivity.class, getClass().getClassLoader());
    // The superclass is looked up by its members key, so BirdsActivity's own injected fields are
    // handled by its adapter.
    supertype = (Binding<BirdsActivity>)linker.requestBinding("members/com.welletro.justbirds.ui.activity.BirdsActivity", PurchaseActivity.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally get dependencies to inject for standard injectable
   * objects.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both go into the members set and none into getBindings, because injection here is by fields
    // only and the constructor takes no arguments.
    injectMembersBindings.add(mBillingManager);
    injectMembersBindings.add(supertype);
  }

  /**
   * Returns a fully-initialized instance of {@code com.welletro.justbirds.ui.activity.PurchaseActivity}.
   * This method is invoked for instances that can be returned by the injector rather than
   * returning a pre-existing instance.
   */
  @Override
  public PurchaseActivity get() {
    // Built with the no-arg constructor. Activities the system creates never pass through here and
    // receive only injectMembers.
    PurchaseActivity result = new PurchaseActivity();
    injectMembers(result);
    return result;
  }

  /**
   * Injects {@code members} fields and methods.
   */
  @Override
  public void injectMembers(PurchaseActivity object) {
    // This class's field is set first, then the superclass's members, in that order.
    object.mBillingManager = mBillingManager.get();
    supertype.injectMembers(object);
  }

}
