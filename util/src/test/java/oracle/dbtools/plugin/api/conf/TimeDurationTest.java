/*
 * Checks that TimeDuration.parse reads an amount followed by ms, s, m, h or d. It throws
 * IllegalArgumentException for a bare number, a bare unit, a spelled-out number, an unknown unit
 * or a negative amount.
 */
package oracle.dbtools.plugin.api.conf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class TimeDurationTest {

    @Test
    void parsesEachUnit() {
        assertEquals(250, TimeDuration.parse("250ms").toMillis());
        assertEquals(10_000, TimeDuration.parse("10s").toMillis());
        assertEquals(600_000, TimeDuration.parse("10m").toMillis());
        assertEquals(7_200_000, TimeDuration.parse("2h").toMillis());
        // One day is 24 × 3600 × 1000 = 86,400,000 ms.
        assertEquals(86_400_000, TimeDuration.parse("1d").toMillis());
    }

    @Test
    void rejectsTextWithoutAmountOrUnit() {
        for (String text : new String[] {"10", "m", "ten m", "10w", "-1s"}) {
            // The input is passed as the message so that a failure names the text that parsed.
            assertThrows(IllegalArgumentException.class, () -> TimeDuration.parse(text), text);
        }
    }
}
