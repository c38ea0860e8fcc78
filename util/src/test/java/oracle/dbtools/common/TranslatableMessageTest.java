/*
 * Checks TranslatableMessage against the TranslatableMessageTest bundle. A present key is
 * formatted with its arguments, while a missing key or a class without a bundle falls back to the
 * default text. A further test checks that ForbiddenException takes a numbered product message.
 */
package oracle.dbtools.common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import oracle.dbtools.common.errors.Problem;
import oracle.dbtools.common.errors.ProductErrorMessages;
import oracle.dbtools.http.errors.ForbiddenException;

import org.junit.jupiter.api.Test;

/** Its bundle is TranslatableMessageTest.properties beside it. */
class TranslatableMessageTest {

    static class NoBundle {
    }

    @Test
    void formatsBundleTextElseDefault() {
        assertEquals("Hello World", new TranslatableMessage(TranslatableMessageTest.class, "GREETING", "x", "World").toString());
        assertEquals("x", new TranslatableMessage(TranslatableMessageTest.class, "ABSENT", "x").toString());
        assertEquals("x", new TranslatableMessage(NoBundle.class, "GREETING", "x").toString());
    }

    @Test
    void forbiddenProblemUsesNumberedMessage() {
        // instance() copies the status and flags into a fresh builder; the message comes from the
        // key ORDS_27005_MESSAGE.
        Problem problem = Problem.builder(403, Problem.AUDIT).build().instance()
                .using(ProductErrorMessages.from(TranslatableMessageTest.class, 27005).build()).build();
        assertEquals("Untrusted Origin", new ForbiddenException(problem).getMessage());
    }
}
