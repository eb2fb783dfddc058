// Stand-in for the Dagger 1 runtime (com.squareup:dagger 1.x is not served by Maven Central):
// resolves keys to bindings and links them. "fq.Class" keys come from the modules' @Provides
// methods, else from a committed `fq.Class$$InjectAdapter` with a provide key; "members/fq.Class"
// keys come from `fq.Class$$InjectAdapter`, else from reflection on the class's own @Inject fields
// chained to its superclass's members binding (a no-op for classes with nothing to inject).
package dagger.internal;

import dagger.Module;
import dagger.Provides;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

public final class Linker {
    private static final String MEMBERS = "members/";
    private final Map<String, Binding<?>> mBindings = new HashMap<>();
    private final Set<Binding<?>> mLinked = new HashSet<>();

    /** Binds every @Provides method of {@code module}. */
    public synchronized void addModule(Object module) {
        if (!module.getClass().isAnnotationPresent(Module.class)) {
            throw new IllegalArgumentException(module.getClass().getName() + " is not annotated with @Module");
        }
        for (Method method : module.getClass().getDeclaredMethods()) {
            if (method.isAnnotationPresent(Provides.class)) {
                ProvidesBinding binding = new ProvidesBinding(module, method);
                mBindings.put(binding.provideKey, binding);
            }
        }
    }

    public Binding<?> requestBinding(String key, Object requiredBy, ClassLoader classLoader) {
        return requestBinding(key, requiredBy, classLoader, true, false);
    }

    /**
     * Returns the linked binding for {@code key}. {@code mustHaveInjections} and {@code library}
     * are accepted for the generated adapters; this runtime does no whole-graph validation.
     */
    public synchronized Binding<?> requestBinding(String key, Object requiredBy, ClassLoader classLoader,
            boolean mustHaveInjections, boolean library) {
        Binding<?> binding = mBindings.get(key);
        if (binding == null) {
            binding = createBinding(key, requiredBy, classLoader != null ? classLoader : Linker.class.getClassLoader());
            register(binding, key);
        }
        // Marked linked before attach so that a cycle resolves to this (not yet linked) binding.
        if (mLinked.add(binding)) {
            binding.attach(this);
        }
        return binding;
    }

    private static Binding<?> createBinding(String key, Object requiredBy, ClassLoader loader) {
        boolean members = key.startsWith(MEMBERS);
        String className = members ? key.substring(MEMBERS.length()) : key;
        Binding<?> binding = loadAdapter(className, loader);
        if (!members && (binding == null || binding.provideKey == null)) {
            throw new IllegalStateException("No binding for " + key + " required by " + requiredBy
                    + ": add a @Provides method to a module");
        }
        if (binding != null) {
            return binding;
        }
        try {
            return new ReflectiveMembersBinding<>(Class.forName(className, false, loader));
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("No class for " + key + " required by " + requiredBy, e);
        }
    }

    private void register(Binding<?> binding, String key) {
        // A module's @Provides binding keeps its key even when the class also has an adapter.
        mBindings.put(key, binding);
        if (binding.provideKey != null) {
            mBindings.putIfAbsent(binding.provideKey, binding);
        }
        if (binding.membersKey != null) {
            mBindings.putIfAbsent(binding.membersKey, binding);
        }
    }

    private static Binding<?> loadAdapter(String className, ClassLoader loader) {
        Class<?> adapter;
        try {
            adapter = Class.forName(className + "$$InjectAdapter", true, loader);
        } catch (ClassNotFoundException e) {
            return null;
        }
        try {
            return (Binding<?>) adapter.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot instantiate " + adapter.getName(), e);
        }
    }

    private static ClassLoader loaderOf(Class<?> type) {
        return type.getClassLoader() != null ? type.getClassLoader() : Linker.class.getClassLoader();
    }

    /** Calls a module's @Provides method with its parameters resolved from the graph. */
    private static final class ProvidesBinding extends Binding<Object> {
        private final Object mModule;
        private final Method mMethod;
        private Binding<?>[] mParameters;
        private Object mInstance;

        ProvidesBinding(Object module, Method method) {
            super(method.getReturnType().getName(), null, method.isAnnotationPresent(Singleton.class), method);
            mModule = module;
            mMethod = method;
            method.setAccessible(true);
        }

        @Override
        public void attach(Linker linker) {
            Class<?>[] types = mMethod.getParameterTypes();
            mParameters = new Binding<?>[types.length];
            for (int i = 0; i < types.length; i++) {
                mParameters[i] = linker.requestBinding(types[i].getName(), mMethod, loaderOf(types[i]));
            }
        }

        @Override
        public synchronized Object get() {
            if (mInstance != null) {
                return mInstance;
            }
            Object[] args = new Object[mParameters.length];
            for (int i = 0; i < args.length; i++) {
                args[i] = mParameters[i].get();
            }
            Object result;
            try {
                result = mMethod.invoke(mModule, args);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) throw (RuntimeException) cause;
                if (cause instanceof Error) throw (Error) cause;
                throw new IllegalStateException(mMethod + " failed", cause);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            if (isSingleton()) {
                mInstance = result;
            }
            return result;
        }
    }

    /** Sets a class's own non-static @Inject fields, then runs its superclass's members binding. */
    private static final class ReflectiveMembersBinding<T> extends Binding<T> {
        private final Class<?> mType;
        private final List<Field> mFields = new ArrayList<>();
        private final List<Binding<?>> mFieldBindings = new ArrayList<>();
        private Binding<Object> mSupertype;

        ReflectiveMembersBinding(Class<?> type) {
            super(null, MEMBERS + type.getName(), false, type);
            mType = type;
        }

        @Override
        @SuppressWarnings("unchecked")
        public void attach(Linker linker) {
            for (Field field : mType.getDeclaredFields()) {
                if (field.isAnnotationPresent(Inject.class) && !Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    mFields.add(field);
                    mFieldBindings.add(linker.requestBinding(field.getType().getName(), mType, loaderOf(field.getType())));
                }
            }
            Class<?> supertype = mType.getSuperclass();
            if (supertype != null && supertype != Object.class) {
                mSupertype = (Binding<Object>) linker.requestBinding(MEMBERS + supertype.getName(), mType,
                        loaderOf(supertype), false, true);
            }
        }

        @Override
        public void injectMembers(T instance) {
            try {
                for (int i = 0; i < mFields.size(); i++) {
                    mFields.get(i).set(instance, mFieldBindings.get(i).get());
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            if (mSupertype != null) {
                mSupertype.injectMembers(instance);
            }
        }
    }
}
