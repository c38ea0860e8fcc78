/*
 * Checks that URIs.within accepts a target only if it resolves under the base's scheme, host, port
 * and path. The host is compared without regard to case, and an omitted default port counts as
 * equal to an explicit one.
 */
package oracle.dbtools.common.util;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;

import org.junit.jupiter.api.Test;

class URIsTest {
    private static final URI BASE = URI.create("https://host:8443/ords/");

    private static boolean within(String target) {
        return URIs.within(BASE, URI.create(target));
    }

    @Test
    void acceptsTargetsUnderTheBase() {
        assertTrue(within("https://HOST:8443/ords/admin?x=1"));
        // A relative reference resolves against BASE, giving /ords/admin/_sdw/.
        assertTrue(within("admin/_sdw/"));
        assertTrue(URIs.within(URI.create("https://host/"), URI.create("https://host:443/a")));
    }

    @Test
    void rejectsOtherServersAndPaths() {
        assertFalse(within("https://other:8443/ords/"));
        assertFalse(within("https://host/ords/"));
        assertFalse(within("http://host:8443/ords/"));
        assertFalse(within("//evil.example/ords/"));
        assertFalse(within("/other"));
        // The dot segment is normalized first, so this resolves to /other and is rejected.
        assertFalse(within("https://host:8443/ords/../other"));
        assertFalse(within("javascript:alert(1)"));
    }
}
