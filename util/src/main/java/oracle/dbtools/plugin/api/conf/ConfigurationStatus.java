/*
 * The statuses a setting may be marked with; UNDOCUMENTED is the only one.
 */
package oracle.dbtools.plugin.api.conf;

public enum ConfigurationStatus {
    UNDOCUMENTED
}
