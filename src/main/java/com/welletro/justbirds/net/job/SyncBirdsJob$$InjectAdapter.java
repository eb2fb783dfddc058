package com.welletro.justbirds.net.job;

import com.welletro.justbirds.net.NetManager;
import com.path.android.jobqueue.Job;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@link com.welletro.justbirds.net.job.SyncBirdsJob}'s immediate
 * dependencies.
 */
public final class SyncBirdsJob$$InjectAdapter extends Binding<SyncBirdsJob> implements Provider<SyncBirdsJob>, MembersInjector<SyncBirdsJob> {
  private Binding<NetManager> mNetManager;
  private Binding<Job> supertype;

  public SyncBirdsJob$$InjectAdapter() {
    // Provide key, members key, not a singleton, and the injected class.
    super("com.welletro.justbirds.net.job.SyncBirdsJob", "members/com.welletro.justbirds.net.job.SyncBirdsJob", false, com.welletro.justbirds.net.job.SyncBirdsJob.class);
  }

  /**
   * Used internally by Dagger to request the bindings used
   * to provide this object.
   */
  @Override public void attach(Linker linker) {
    // The string key must match the key under which NetManager is bound, or linking fails.
    mNetManager = (Binding<NetManager>) linker.requestBinding("com.welletro.justbirds.net.NetManager", com.welletro.justbirds.net.job.SyncBirdsJob.class, getClass().getClassLoader());
    // Member binding for the Job superclass, so any injected fields of Job are filled after this
    // class's own.
    supertype = (Binding<Job>) linker.requestBinding("members/com.path.android.jobqueue.Job", com.welletro.justbirds.net.job.SyncBirdsJob.class, getClass().getClassLoader(), false, true);
  }

  /**
   * This method will be invoked to add the Dagger objects which this
   * binding requires to the given sets.
   *
   * @param getBindings
   *            A set of the bindings for @Inject annotated constructors
   *            and fields.
   * @param injectMembersBindings
   *            A set of the bindings for @Inject annotated setters and
   *            methods.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both go to the members set because the job's constructor takes no injected arguments.
    injectMembersBindings.add(mNetManager);
    injectMembersBindings.add(supertype);
  }

  /**
   * This method will be invoked to provide the Dagger object that
   * corresponds to this binding.
   */
  @Override public SyncBirdsJob get() {
    // The constructor already injects itself through BirdsApplication. injectMembers then assigns
    // mNetManager a second time.
    SyncBirdsJob result = new SyncBirdsJob();
    injectMembers(result);
    return result;
  }

  /**
   * This method will be invoked to inject fields into the Dagger object
   * that corresponds to this binding. The fields of this class are
   * injected first, then the members of the superclass.
   */
  @Override public void injectMembers(com.welletro.justbirds.net.job.SyncBirdsJob object) {
    object.mNetManager = mNetManager.get();
    supertype.injectMembers(object);
  }

}
