/*
 * Transport requirements for a path; SECURE is the only value.
 */
package oracle.dbtools.plugin.api.security.annotations;

public enum TransportPolicy {
    SECURE
}
