package oracle.dbtools.common.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keys and values in insertion order; a Map, so templates read its keys.
 */
public class AssociativeArray<K, V> extends LinkedHashMap<K, V> {
    private static final long serialVersionUID = 1L;

    AssociativeArray(Map<K, V> entries) {
        super(entries);
    }
}
