/*
 * Checks that ContentType matching compares type and subtype case-insensitively while ignoring
 * parameters, and that parsing rejects text that lacks either token, has an extra slash or is
 * empty.
 */
package oracle.dbtools.common.mime;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ContentTypeTest {

    @Test
    void matchesTypeAndSubtypeOnly() {
        assertTrue(ContentType.contentType("application/x-www-form-urlencoded; charset=UTF-8").matches(ContentTypes.FORM_DATA));
        assertTrue(ContentType.contentType("Application/X-WWW-Form-URLEncoded").matches(ContentTypes.FORM_DATA));
        assertFalse(ContentType.contentType("application/json").matches(ContentTypes.FORM_DATA));
    }

    @Test
    void rejectsTextThatIsNoMediaType() {
        // Each of these fails FORMAT: it has no slash, an empty subtype, an empty type, a second
        // slash after the subtype, or no text at all.
        for (String text : new String[] {"form", "text/", "/plain", "text/plain/x", ""}) {
            assertThrows(IllegalArgumentException.class, () -> ContentType.contentType(text), text);
        }
    }
}
