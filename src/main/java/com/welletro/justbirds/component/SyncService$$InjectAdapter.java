package com.welletro.justbirds.component;

import com.path.android.jobqueue.JobManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binder<SyncService>} implementation which satisfies
 * Dagger's infrastructure requirements including:
 * <ul>
 * <li>Injecting the annotated fields.
 * <ul>
 * <li>JobManager mJobManager.
 */
public final class SyncService$$InjectAdapter extends Binding<SyncService> implements Provider<SyncService>, MembersInjector<SyncService> {
  /**
   * Set by attach. It is null until the linker has run, so injectMembers must not be called before
   * that.
   */
  private Binding<JobManager> mJobManager;

  public SyncService$$InjectAdapter() {
    // Arguments are the provide key, the members-injection key and false for not singleton, so
    // every get builds a new service.
    super("com.welletro.justbirds.component.SyncService", "members/com.welletro.justbirds.component.SyncService", false, SyncService.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  public void attach(Linker linker) {
    // The key must match the key a module binds JobManager under, or linking fails.
    mJobManager = (Binding<JobManager>) linker.requestBinding("com.path.android.jobqueue.JobManager", SyncService.class, getClass().getClassLoader());
  }

  /**
   * Returns the binding for the provider used to create
   * instances for the {@code Binding<SyncService>}'s
   * dependencies.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Listed as a members dependency because it only fills a field and is not needed to construct
    // the service.
    injectMembersBindings.add(mJobManager);
  }

  /**
   * Returns a fully-injected instance of SyncService.
   * {@code Provider<SyncService>}'s value.
   */
  @Override
  public SyncService get() {
    SyncService result = new SyncService();
    // The SyncService constructor also injects itself through BirdsApplication, so on this path
    // the field is set twice.
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@code Inject}-annotated fields in the given instance,
   * satisfying the contract for {@code Provider<SyncService>}.
   */
  @Override
  public void injectMembers(SyncService object) {
    object.mJobManager = mJobManager.get();
  }

}
