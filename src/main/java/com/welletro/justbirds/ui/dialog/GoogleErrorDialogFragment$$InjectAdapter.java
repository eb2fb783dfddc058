package com.welletro.justbirds.ui.dialog;

import com.welletro.justbirds.provider.StateManager;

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
public final class GoogleErrorDialogFragment$$InjectAdapter extends Binding<GoogleErrorDialogFragment> implements Provider<GoogleErrorDialogFragment>, MembersInjector<GoogleErrorDialogFragment> {
  /**
   * Linked in attach; it must be set before injectMembers is called.
   */
  private Binding<StateManager> mStateManager;

  public GoogleErrorDialogFragment$$InjectAdapter() {
    // The provide key is the class name and the members key adds the "members/" prefix. false
    // means each get() builds a new instance.
    super("com.welletro.justbirds.ui.dialog.GoogleErrorDialogFragment", "members/com.welletro.justbirds.ui.dialog.GoogleErrorDialogFragment", false, GoogleErrorDialogFragment.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // No superclass binding is requested, so only this class's own field is injected.
    mStateManager = (Binding<StateManager>)linker.requestBinding("com.welletro.justbirds.provider.StateManager", GoogleErrorDialogFragment.class, getClass().getClassLoader());
  }

  /**
   * Used internally get dependencies to inject for standard injectable
   * objects.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // The only dependency is the field, so the getBindings set stays empty.
    injectMembersBindings.add(mStateManager);
  }

  /**
   * Returns a fully-initialized instance of {@code com.welletro.justbirds.ui.dialog.GoogleErrorDialogFragment}.
   * This method is invoked for instances that can be returned by the injector rather than
   * returning a pre-existing instance.
   */
  @Override
  public GoogleErrorDialogFragment get() {
    // The constructor already injects itself through BirdsApplication, so the field is assigned
    // there and then again by injectMembers.
    GoogleErrorDialogFragment result = new GoogleErrorDialogFragment();
    injectMembers(result);
    return result;
  }

  /**
   * Injects {@code members} fields and methods.
   */
  @Override
  public void injectMembers(GoogleErrorDialogFragment object) {
    // The field is replaced with whatever the StateManager binding supplies at this call.
    object.mStateManager = mStateManager.get();
  }

}
