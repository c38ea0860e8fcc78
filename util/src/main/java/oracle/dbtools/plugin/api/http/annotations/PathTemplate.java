package oracle.dbtools.plugin.api.http.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import oracle.dbtools.plugin.api.security.annotations.TransportPolicy;

/** A path (a MatchingTemplate text) and the transport it needs. */
@Retention(RetentionPolicy.RUNTIME)
public @interface PathTemplate {
    String value();

    TransportPolicy transport();
}
