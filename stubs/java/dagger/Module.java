// Stand-in for the Dagger 1 runtime (com.squareup:dagger 1.x is not served by Maven Central):
// marks a class whose @Provides methods feed an ObjectGraph. The attributes are accepted as in
// Dagger 1 but not read (no compile-time graph validation).
package dagger;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.Target;

import static java.lang.annotation.ElementType.TYPE;
import static java.lang.annotation.RetentionPolicy.RUNTIME;

@Documented
@Target(TYPE)
@Retention(RUNTIME)
public @interface Module {
    Class<?>[] injects() default {};

    boolean complete() default true;

    boolean library() default false;
}
