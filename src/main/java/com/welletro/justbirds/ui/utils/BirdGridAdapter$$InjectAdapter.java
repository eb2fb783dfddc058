package com.welletro.justbirds.ui.utils;

import com.squareup.picasso.Picasso;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Dagger binding that fills BirdGridAdapter's injected Picasso field. attach asks the linker for
 * the Picasso binding, getDependencies reports it for members injection, and injectMembers copies
 * its instance into the field. attach has to run before injectMembers.
 */
public final class BirdGridAdapter$$InjectAdapter extends Binding<BirdGridAdapter> implements MembersInjector<BirdGridAdapter> {
  private Binding<Picasso> mPicasso;

  public BirdGridAdapter$$InjectAdapter() {
    super(null, "members/com.welletro.justbirds.ui.utils.BirdGridAdapter", false, BirdGridAdapter.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    mPicasso = (Binding<Picasso>) linker.requestBinding("com.squareup.picasso.Picasso", BirdGridAdapter.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mPicasso);
  }

  @Override
  public void injectMembers(BirdGridAdapter object) {
    object.mPicasso = mPicasso.get();
  }
}
