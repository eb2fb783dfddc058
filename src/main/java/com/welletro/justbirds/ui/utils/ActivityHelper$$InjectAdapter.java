/*
 * Dagger binding that fills ActivityHelper's injected StateManager field. attach asks the linker
 * for the StateManager binding, getDependencies reports it as a members-injection dependency, and
 * injectMembers copies its current instance into the field. attach has to run before
 * injectMembers, since mStateManager is null until then.
 */
package com.welletro.justbirds.ui.utils;

import com.welletro.justbirds.provider.StateManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class ActivityHelper$$InjectAdapter extends Binding<ActivityHelper> implements MembersInjector<ActivityHelper> {
  private Binding<StateManager> mStateManager;

  public ActivityHelper$$InjectAdapter() {
    super(null, "members/com.welletro.justbirds.ui.utils.ActivityHelper", false, ActivityHelper.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    mStateManager = (Binding<StateManager>) linker.requestBinding("com.welletro.justbirds.provider.StateManager", ActivityHelper.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mStateManager);
  }

  @Override
  public void injectMembers(ActivityHelper object) {
    object.mStateManager = mStateManager.get();
  }
}
