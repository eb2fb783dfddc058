// Stand-in for the Dagger 1 runtime (com.squareup:dagger 1.x is not served by Maven Central).
package dagger;

/** Injects the fields of an existing instance. */
public interface MembersInjector<T> {
    void injectMembers(T instance);
}
