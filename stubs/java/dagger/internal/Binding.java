// Stand-in for the Dagger 1 runtime (com.squareup:dagger 1.x is not served by Maven Central):
// base class of the generated `$$InjectAdapter`s and of this runtime's own bindings.
package dagger.internal;

import dagger.MembersInjector;

import java.util.Set;

import javax.inject.Provider;

public abstract class Binding<T> implements Provider<T>, MembersInjector<T> {
    /** Key under which this binding provides instances ("fq.Class"), or null for members only. */
    public final String provideKey;
    /** Key under which this binding injects members ("members/fq.Class"), or null. */
    public final String membersKey;
    protected final Object requiredBy;
    private final boolean mSingleton;

    protected Binding(String provideKey, String membersKey, boolean singleton, Object requiredBy) {
        this.provideKey = provideKey;
        this.membersKey = membersKey;
        this.requiredBy = requiredBy;
        mSingleton = singleton;
    }

    /** Requests the bindings this one depends on. */
    public void attach(Linker linker) {
    }

    /** Adds this binding's dependencies to the given sets. */
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    }

    @Override
    public T get() {
        throw new UnsupportedOperationException("No injectable constructor on " + requiredBy);
    }

    /** Injects nothing unless overridden: the type has no injectable members. */
    @Override
    public void injectMembers(T t) {
    }

    public boolean isSingleton() {
        return mSingleton;
    }
}
