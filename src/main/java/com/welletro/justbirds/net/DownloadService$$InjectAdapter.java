package com.welletro.justbirds.net;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binder<DownloadService>} implementation which satisfies
 * Dagger's infrastructure requirements including:
 * <ul>
 * <li>Injecting the annotated fields.
 * <ul>
 * <li>NetManager mNetManager.
 */
public final class DownloadService$$InjectAdapter extends Binding<DownloadService> implements Provider<DownloadService>, MembersInjector<DownloadService> {
  /**
   * Set by attach. It is null until the linker has run, so injectMembers must not be called before
   * that.
   */
  private Binding<NetManager> mNetManager;

  public DownloadService$$InjectAdapter() {
    // Arguments are the provide key, the members-injection key and false for not singleton, so
    // every get builds a new service.
    super("com.welletro.justbirds.net.DownloadService", "members/com.welletro.justbirds.net.DownloadService", false, DownloadService.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  public void attach(Linker linker) {
    // The key must match the key a module binds NetManager under, or linking fails.
    mNetManager = (Binding<NetManager>) linker.requestBinding("com.welletro.justbirds.net.NetManager", DownloadService.class, getClass().getClassLoader());
  }

  /**
   * Returns the binding for the provider used to create
   * instances for the {@code Binding<DownloadService>}'s
   * dependencies.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Listed as a members dependency because it only fills a field and is not needed to construct
    // the service.
    injectMembersBindings.add(mNetManager);
  }

  /**
   * Returns a fully-injected instance of DownloadService.
   * {@code Provider<DownloadService>}'s value.
   */
  @Override
  public DownloadService get() {
    DownloadService result = new DownloadService();
    // The DownloadService constructor also injects itself through BirdsApplication, so on this
    // path the field is set twice.
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@code Inject}-annotated fields in the given instance,
   * satisfying the contract for {@code Provider<DownloadService>}.
   */
  @Override
  public void injectMembers(DownloadService object) {
    object.mNetManager = mNetManager.get();
  }

}
