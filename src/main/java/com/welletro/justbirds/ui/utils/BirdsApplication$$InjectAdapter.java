/*
 * Dagger binding that both builds BirdsApplication instances and fills their injected fields. The
 * linker must call attach first; it resolves the StateManager binding and the members binding of
 * the BasicApplication superclass, and until then get and injectMembers would dereference null
 * bindings. getDependencies reports both bindings as members-injection dependencies so the graph
 * can check them. get uses the no-arg constructor and then runs injectMembers, which sets
 * mStateManager and then hands the same object to the superclass binding so inherited fields are
 * filled too.
 */
package com.welletro.justbirds.ui.utils;

import com.lanbebex.utils.ui.BasicApplication;
import com.welletro.justbirds.provider.StateManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding from the generated code to the members of a class.
 */
public final class BirdsApplication$$InjectAdapter extends Binding<BirdsApplication> implements Provider<BirdsApplication>, MembersInjector<BirdsApplication> {
  private Binding<StateManager> mStateManager;
  private Binding<BasicApplication> supertype;

  public BirdsApplication$$InjectAdapter() {
    // Keys the binding under both the provide key and the members key; the false flag makes it
    // non-singleton, so each get call constructs a fresh object.
    super("com.welletro.justbirds.ui.utils.BirdsApplication", "members/com.welletro.justbirds.ui.utils.BirdsApplication", false, com.welletro.justbirds.ui.utils.BirdsApplication.class);
  }

  /**
   * {@inheritDoc}
   *
   * @throws NullPointerException if {@code linker} is null
   */
  @Override public void attach(Linker linker) {
    mStateManager = (Binding<StateManager>) linker.requestBinding("com.welletro.justbirds.provider.StateManager", BirdsApplication.class, getClass().getClassLoader());
    // The trailing false/true flags let this resolve even when BasicApplication declares no
    // injectable members of its own, so the superclass step may be a no-op.
    supertype = (Binding<BasicApplication>) linker.requestBinding("members/com.lanbebex.utils.ui.BasicApplication", BirdsApplication.class, getClass().getClassLoader(), false, true);
  }

  /**
   * {@inheritDoc}
   *
   * @throws NullPointerException if {@code getBindings} is null
   * @throws NullPointerException if {@code injectMembersBindings} is null
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mStateManager);
    injectMembersBindings.add(supertype);
  }

  @Override
  public BirdsApplication get() {
    BirdsApplication result = new BirdsApplication();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(BirdsApplication object) {
    object.mStateManager = mStateManager.get();
    // Own field first, then inherited ones; both must happen before the object is used.
    supertype.injectMembers(object);
  }

}
