/*
 * Checks ImmutableMap, built through its Builder, against the Map contract that HashMap keeps,
 * together with its ordering, its refusal of changes and its rules for keys. It also checks that
 * ForwardingMap passes every call through to the map that delegate() returns.
 */
package forwarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImmutableMapTest {
    @Test
    public void builtMapAnswersLikeAHashMapInInsertionOrderAndRefusesChanges() {
        Map<String, Integer> expected = new HashMap<>();
        expected.put("b", 2);
        expected.put("a", 1);
        expected.put("c", 3);
        // Builder(1) still takes three entries, so its argument does not cap the size.
        ImmutableMap map = new ImmutableMap.Builder(1).put("b", 2)
                .putAll(List.of(new AbstractMap.SimpleEntry<>("a", 1), new AbstractMap.SimpleEntry<>("c", 3))).build();

        // Equality holds both ways with a HashMap and the hash codes match, as the Map contract
        // requires.
        assertTrue(map.equals(expected));
        assertTrue(expected.equals(map));
        assertEquals(expected.hashCode(), map.hashCode());
        assertEquals(expected.entrySet(), map.entrySet());
        // Iteration, toString, keys and values follow insertion order b, a, c, unlike the HashMap
        // that the map equals.
        assertEquals("{b=2, a=1, c=3}", map.toString());
        assertEquals(List.of("b", "a", "c"), new ArrayList<>(map.keySet()));
        assertEquals(List.of(2, 1, 3), new ArrayList<>(map.values()));
        assertEquals(1, map.get("a"));
        assertNull(map.get("z"));
        assertTrue(map.containsKey("c"));
        // A null key gives false rather than an exception.
        assertFalse(map.containsKey(null));
        assertEquals(3, map.size());
        assertThrows(UnsupportedOperationException.class, () -> map.put("d", 4));
        assertThrows(UnsupportedOperationException.class, () -> map.remove("a"));
        assertThrows(UnsupportedOperationException.class, map::clear);
        // Entries reached through entrySet refuse setValue as well.
        assertThrows(UnsupportedOperationException.class, () -> ((Map.Entry) map.entrySet().iterator().next()).setValue(9));

        // copyOf hands back the same instance when given an ImmutableMap, and builds an equal one
        // from a map or from an entry set.
        assertSame(map, ImmutableMap.copyOf(map));
        assertEquals(map, ImmutableMap.copyOf(new LinkedHashMap<>(expected)));
        assertEquals(map, ImmutableMap.copyOf(expected.entrySet()));
        assertTrue(ImmutableMap.empty().isEmpty());
    }

    @Test
    public void repeatedKeysAndNullsAreRefused() {
        IllegalArgumentException repeated = assertThrows(IllegalArgumentException.class,
                () -> new ImmutableMap.Builder(2).put("a", 1).put("a", 2).build());
        // The message names both entries that share the key.
        assertEquals("Multiple entries with same key: a=1 and a=2", repeated.getMessage());
        // Null keys and null values are refused at put, before build is called.
        assertThrows(NullPointerException.class, () -> new ImmutableMap.Builder(1).put(null, 1));
        assertThrows(NullPointerException.class, () -> new ImmutableMap.Builder(1).put("a", null));
    }

    @Test
    public void valueComparatorOrdersTheEntriesByValue() {
        ImmutableMap.Builder builder = new ImmutableMap.Builder(3).put("a", 3).put("b", 1).put("c", 2);
        // With valueComparator set before build, entries are ordered by value, so 1, 2, 3 gives b,
        // c, a.
        builder.valueComparator = Comparator.naturalOrder();
        assertEquals(List.of("b", "c", "a"), new ArrayList<>(builder.build().keySet()));
    }

    @Test
    public void forwardingMapForwardsEveryCallToItsDelegate() {
        Map<String, Integer> delegate = new HashMap<>();
        // Only delegate() is supplied; every other call goes to the HashMap.
        ForwardingMap<String, Integer> map = new ForwardingMap<String, Integer>() {
            @Override
            public Map<String, Integer> delegate() {
                return delegate;
            }
        };
        map.put("a", 1);
        map.putAll(Map.of("b", 2));
        assertEquals(Map.of("a", 1, "b", 2), delegate);
        assertEquals(delegate.toString(), map.toString());
        assertTrue(map.containsKey("a") && map.containsValue(2) && map.equals(delegate));
        assertEquals(2, map.size());
        // remove answers the value that the delegate held.
        assertEquals(Integer.valueOf(1), map.remove("a"));
        map.clear();
        assertTrue(delegate.isEmpty() && map.isEmpty());
    }
}
