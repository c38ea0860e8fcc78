/*
 * A runtime annotation on a type that lists the PathTemplates it serves, each pairing a path with
 * a transport policy.
 */
package oracle.dbtools.plugin.api.http.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** The paths a servlet serves. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Dispatches {
    PathTemplate[] value();
}
