/*
 * Checks that Origins.normalize trims whitespace, lowercases the scheme and host, and drops a
 * default port and a lone trailing slash. It returns null for input that is not an http or https
 * origin.
 */
package oracle.dbtools.common.uri;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class OriginsTest {

    @Test
    void normalizesSchemeHostAndPort() {
        assertEquals("https://example.com", Origins.normalize("HTTPS://Example.COM:443"));
        assertEquals("http://example.com", Origins.normalize(" http://example.com:80/"));
        // Port 80 is the default only for http, so under https it is kept.
        assertEquals("https://example.com:80", Origins.normalize("https://example.com:80"));
    }

    @Test
    void rejectsWhatIsNoHttpOrigin() {
        assertNull(Origins.normalize(null));
        assertNull(Origins.normalize("null"));
        assertNull(Origins.normalize("example.com"));
        assertNull(Origins.normalize("https://example.com/path"));
        assertNull(Origins.normalize("ftp://example.com"));
        assertNull(Origins.normalize("https://exa mple.com"));
    }
}
