package forwarding;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The ImmutableMap that a Builder builds: its entries in the order they were put.
 */
public final class RegularImmutableMap extends ImmutableMap {
    public static final RegularImmutableMap EMPTY = new RegularImmutableMap(new LinkedHashMap());

    public final Map map;

    public RegularImmutableMap(Map map) {
        this.map = Collections.unmodifiableMap(map);
    }

    /**
     * Makes a map of the first n pairs of alternatingKeysAndValues. A repeated key keeps its last
     * value, and the first one met is recorded in the builder's duplicateKeyState.
     */
    public static RegularImmutableMap create(int n, Object[] alternatingKeysAndValues, ImmutableMap.Builder builder) {
        Map map = new LinkedHashMap();
        for (int i = 0; i < n; i++) {
            Object key = alternatingKeysAndValues[2 * i];
            Object value = alternatingKeysAndValues[2 * i + 1];
            CollectPreconditions.checkEntryNotNull(key, value);
            Object existingValue = map.put(key, value);
            if (existingValue != null && builder != null && builder.duplicateKeyState == null) {
                builder.duplicateKeyState = new ImmutableMap.Builder.DuplicateKeyState(key, existingValue, value);
            }
        }
        return new RegularImmutableMap(map);
    }

    @Override
    public Object get(Object key) {
        return key == null ? null : map.get(key);
    }

    @Override
    public int size() {
        return map.size();
    }

    @Override
    public ImmutableSet createEntrySet() {
        return new ImmutableSet(map.entrySet());
    }

    @Override
    public ImmutableSet createKeySet() {
        return new ImmutableSet(map.keySet());
    }

    @Override
    public ImmutableCollection createValues() {
        return new ImmutableCollection(map.values());
    }

    @Override
    public boolean isPartialView() {
        return false;
    }
}
