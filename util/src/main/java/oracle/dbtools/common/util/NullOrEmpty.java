/*
 * Tests whether a string is null or has zero length; whitespace counts as content.
 */
package oracle.dbtools.common.util;

public final class NullOrEmpty {
    private NullOrEmpty() {
    }

    public static boolean nullOrEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
