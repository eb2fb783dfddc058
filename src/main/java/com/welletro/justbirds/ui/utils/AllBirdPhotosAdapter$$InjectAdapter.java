/*
 * Dagger binding that fills AllBirdPhotosAdapter's injected Picasso field. attach asks the linker
 * for the Picasso binding, getDependencies reports it as a members-injection dependency, and
 * injectMembers copies its current instance into the field. attach has to run first, since
 * mPicasso stays null until then.
 */
package com.welletro.justbirds.ui.utils;

import com.squareup.picasso.Picasso;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class AllBirdPhotosAdapter$$InjectAdapter extends Binding<AllBirdPhotosAdapter> implements MembersInjector<AllBirdPhotosAdapter> {
  private Binding<Picasso> mPicasso;

  public AllBirdPhotosAdapter$$InjectAdapter() {
    super(null, "members/com.welletro.justbirds.ui.utils.AllBirdPhotosAdapter", false, AllBirdPhotosAdapter.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    mPicasso = (Binding<Picasso>) linker.requestBinding("com.squareup.picasso.Picasso", AllBirdPhotosAdapter.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mPicasso);
  }

  @Override
  public void injectMembers(AllBirdPhotosAdapter object) {
    object.mPicasso = mPicasso.get();
  }
}
