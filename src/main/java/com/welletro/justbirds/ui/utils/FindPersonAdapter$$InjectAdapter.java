package com.welletro.justbirds.ui.utils;

import com.welletro.justbirds.provider.StateManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding from the generated code to the members of a class.
 */
public final class FindPersonAdapter$$InjectAdapter extends Binding<FindPersonAdapter> implements MembersInjector<FindPersonAdapter> {
  private Binding<StateManager> mStateManager;

  public FindPersonAdapter$$InjectAdapter() {
    // With no provider key this class can only have its members injected; the graph cannot create
    // instances.
    super(null, "members/com.welletro.justbirds.ui.utils.FindPersonAdapter", false, com.welletro.justbirds.ui.utils.FindPersonAdapter.class);
  }

  /**
   * {@inheritDoc}
   *
   * @throws NullPointerException if {@code linker} is null
   */
  @Override public void attach(Linker linker) {
    // The dependency is looked up by the class's full name when the graph is linked.
    mStateManager = (Binding<StateManager>) linker.requestBinding("com.welletro.justbirds.provider.StateManager", FindPersonAdapter.class, getClass().getClassLoader());
  }

  /**
   * {@inheritDoc}
   *
   * @throws NullPointerException if {@code getBindings} is null
   * @throws NullPointerException if {@code injectMembersBindings} is null
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mStateManager);
  }

  @Override
  public void injectMembers(FindPersonAdapter object) {
    // Writes the field directly, which is why mStateManager cannot be private.
    object.mStateManager = mStateManager.get();
  }

}
