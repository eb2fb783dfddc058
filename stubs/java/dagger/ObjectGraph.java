// Stand-in for the Dagger 1 runtime (com.squareup:dagger 1.x is not served by Maven Central):
// a graph built from module instances that injects objects and provides bound types. Any class may
// be injected (the `injects` list of a module is not enforced). Thread-safe: all linking and
// injection runs under the graph's linker lock.
package dagger;

import dagger.internal.Binding;
import dagger.internal.Linker;

public final class ObjectGraph {
    private final Linker mLinker;

    private ObjectGraph(Linker linker) {
        mLinker = linker;
    }

    public static ObjectGraph create(Object... modules) {
        Linker linker = new Linker();
        for (Object module : modules) {
            linker.addModule(module);
        }
        return new ObjectGraph(linker);
    }

    /** Fills the @Inject fields of {@code instance} (and of its superclasses) and returns it. */
    @SuppressWarnings("unchecked")
    public <T> T inject(T instance) {
        Class<?> type = instance.getClass();
        synchronized (mLinker) {
            Binding<T> binding = (Binding<T>) mLinker.requestBinding("members/" + type.getName(), type,
                    type.getClassLoader(), false, true);
            binding.injectMembers(instance);
        }
        return instance;
    }

    /** Returns the instance bound to {@code type} (a @Provides method or an injectable class). */
    public <T> T get(Class<T> type) {
        synchronized (mLinker) {
            return type.cast(mLinker.requestBinding(type.getName(), type, type.getClassLoader()).get());
        }
    }
}
