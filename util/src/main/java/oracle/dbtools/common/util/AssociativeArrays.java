/*
 * A factory for AssociativeArray, whose constructor is package-private; fromMap copies the entries
 * in the map's iteration order.
 */
package oracle.dbtools.common.util;

import java.util.Map;

public final class AssociativeArrays {
    private AssociativeArrays() {
    }

    public static <K, V> AssociativeArray<K, V> fromMap(Map<K, V> entries) {
        return new AssociativeArray<>(entries);
    }
}
