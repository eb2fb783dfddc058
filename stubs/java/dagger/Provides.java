// Stand-in for the Dagger 1 runtime (com.squareup:dagger 1.x is not served by Maven Central):
// marks a module method that provides the binding for its return type.
package dagger;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.Target;

import static java.lang.annotation.ElementType.METHOD;
import static java.lang.annotation.RetentionPolicy.RUNTIME;

@Documented
@Target(METHOD)
@Retention(RUNTIME)
public @interface Provides {
}
