package forwarding;

import com.google.common.collect.Ordering;

import java.io.Serializable;
import java.util.AbstractMap;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.SortedMap;

/**
 * A {@link Map} whose contents will never change.
 */
public abstract class ImmutableMap implements Map, Serializable {
    public static final Map.Entry[] EMPTY_ENTRIES = new Map.Entry[0];
    /**
     * Transient caches are not serialized and are recreated on first use after deserialization.
     */
    public transient ImmutableSet entrySetCache;
    public transient ImmutableSet keySetCache;
    public transient ImmutableCollection valuesCache;

    public static ImmutableMap copyOf(Iterable iterable) {
        // Iterables that are not collections start with room for four entries; the builder grows
        // as entries arrive.
        int initialCapacity = (iterable instanceof Collection) ? ((Collection) iterable).size() : 4;
        Builder builder = new Builder(initialCapacity);
        builder.putAll(iterable);
        return builder.build();
    }

    /**
     * Returns {@code map} itself if it is an immutable map that is not a partial view;
     * otherwise returns an immutable copy of its entries.
     */
    public static ImmutableMap copyOf(Map map) {
        // A sorted immutable map is copied rather than returned, so the result is always a plain
        // ImmutableMap.
        if ((map instanceof ImmutableMap) && !(map instanceof SortedMap)) {
            ImmutableMap kvMap = (ImmutableMap) map;
            // A partial view is copied, so the returned map is never a view onto another map.
            if (!kvMap.isPartialView()) {
                return kvMap;
            }
        }
        // Copies through the builder, so repeated keys make build throw IllegalArgumentException.
        return copyOf(map.entrySet());
    }

    /**
     * Returns the empty map.
     */
    public static ImmutableMap empty() {
        return RegularImmutableMap.EMPTY;
    }

    public abstract ImmutableSet createEntrySet();

    @Override
    public final void clear() {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean containsKey(Object key) {
        // Sound only because values are never null, so a null result can only mean the key is
        // absent.
        return get(key) != null;
    }

    @Override
    public boolean containsValue(Object value) {
        return values().contains(value);
    }

    public abstract ImmutableSet createKeySet();

    @Override
    public boolean equals(Object object) {
        return Maps.equalsImpl(this, object);
    }

    public abstract ImmutableCollection createValues();

    /**
     * Returns the set of mappings in this map, creating it on first use.
     */
    @Override
    public ImmutableSet entrySet() {
        // The field is read once, so the null check and the return see the same value; concurrent
        // first calls may each create a set, and the last assignment wins.
        ImmutableSet esCache = entrySetCache;
        return (esCache == null) ? (entrySetCache = createEntrySet()) : esCache;
    }

    @Override
    public abstract Object get(Object key);


    @Override
    public final Object getOrDefault(Object key, Object defaultValue) {
        Object result = get(key);
        // Since ImmutableMap does not permit null, we know that it is safe to use null here
        // as a sentinel for absence.
        return (result != null) ? result : defaultValue;
    }

    public abstract boolean isPartialView();

    @Override
    public int hashCode() {
        return Sets.hashCodeImpl(entrySet());
    }

    /**
     * Returns the set of keys in this map, creating it on first use.
     */
    @Override
    public ImmutableSet keySet() {
        ImmutableSet ks = keySetCache;
        return (ks == null) ? (keySetCache = createKeySet()) : ks;
    }

    @Override
    public boolean isEmpty() {
        return size() == 0;
    }

    @Override
    public ImmutableCollection values() {
        ImmutableCollection vs = valuesCache;
        return (vs == null) ? (valuesCache = createValues()) : vs;
    }

    /**
     * Guaranteed to throw an exception and leave the map unmodified.
     *
     * @throws UnsupportedOperationException always
     */
    @Override
    public final Object put(Object k, Object v) {
        throw new UnsupportedOperationException();
    }

    /**
     * Guaranteed to throw an exception and leave the map unmodified.
     *
     * @throws UnsupportedOperationException always
     */
    @Override
    public final void putAll(Map map) {
        throw new UnsupportedOperationException();
    }

    /**
     * Guaranteed to throw an exception and leave the map unmodified.
     *
     * @throws UnsupportedOperationException always
     */
    @Override
    public final Object remove(Object o) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String toString() {
        return Maps.toStringImpl(this);
    }


    /**
     * Collects entries and builds an immutable map from them.
     */
    public static class Builder {
        // Keys and values alternate; only the first size * 2 slots are in use.
        public Object[] keyValues;
        /**
         * Counts entries, not array slots; entry i sits at slots 2i and 2i + 1.
         */
        public int size;
        // set once keyValues has been handed to a built map
        public boolean entriesUsed;
        // null until a duplicate key is encountered
        public DuplicateKeyState duplicateKeyState;
        // null unless the entries are to be sorted
        public Comparator valueComparator;

        public Builder(int initialCapacity) {
            // Two slots per entry: a capacity of 4 allocates 8 slots; a negative capacity throws
            // NegativeArraySizeException.
            this.keyValues = new Object[initialCapacity * 2];
            this.size = 0;
            this.entriesUsed = false;
        }

        /**
         * Sorts the first size pairs in place, comparing entries by Maps.valueFunction() under
         * valueComparator; a null key or value throws NullPointerException.
         */
        public static void sortEntries(Object[] keyValues, int size, Comparator valueComparator) {
            Map.Entry[] entries = new Map.Entry[size];
            for (int i = 0; i < size; i++) {
                int offset = i * 2;
                Object key = keyValues[offset];
                Objects.requireNonNull(key);
                Object val = keyValues[offset + 1];
                Objects.requireNonNull(val);
                entries[i] = new AbstractMap.SimpleImmutableEntry(key, val);
            }
            // Arrays.sort on objects is stable, so entries that compare equal keep their insertion
            // order.
            Arrays.sort(entries, 0, size, Ordering.from(valueComparator).onResultOf(Maps.valueFunction()));
            // Writes back into the caller's array, which is why buildInternal copies a shared
            // array before sorting.
            for (int i = 0; i < size; i++) {
                int offset = i * 2;
                keyValues[offset] = entries[i].getKey();
                keyValues[offset + 1] = entries[i].getValue();
            }
        }

        /**
         * Returns a newly-created immutable map.
         *
         * @throws IllegalArgumentException if duplicate keys were added
         */
        public ImmutableMap build() {
            return buildOrThrow();
        }

        /**
         * Duplicate keys are checked before and after the map is created, since creation can
         * record one too.
         */
        public final ImmutableMap buildInternal(boolean throwIfDuplicateKeys) {
            if (throwIfDuplicateKeys) {
                if (duplicateKeyState != null) {
                    // Fails before any copying or sorting is done.
                    throw duplicateKeyState.createException();
                }
            }
            int entryCount;
            Object[] entries;
            if (valueComparator == null) {
                entryCount = size;
                // Without a comparator the map is created over the builder's own array, not a
                // copy.
                entries = keyValues;
            } else {
                if (entriesUsed) {
                    // The array is shared with a map built earlier, so copy it before sorting.
                    keyValues = Arrays.copyOf(keyValues, 2 * size);
                }
                entryCount = size;
                entries = keyValues;
                // When duplicates are allowed, earlier entries for a repeated key are dropped
                // before sorting, so the last value wins.
                if (!throwIfDuplicateKeys) {
                    entries = removeDuplicates(entries, size);
                    // removeDuplicates returns the same array when nothing was dropped; a shorter
                    // array means entries were removed.
                    if (entries.length < keyValues.length) {
                        // Slots to entries: 5 entries with one duplicate leave 8 slots, so
                        // entryCount is 4.
                        entryCount = entries.length >>> 1;
                    }
                }
                sortEntries(entries, entryCount, valueComparator);
            }
            // Marks the array as shared, so a later sorted build copies it instead of reordering
            // the built map's entries.
            entriesUsed = true;
            RegularImmutableMap result = RegularImmutableMap.create(entryCount, entries, this);
            // creating the map may have recorded a duplicate key, so check again
            if (throwIfDuplicateKeys) {
                if (duplicateKeyState != null) {
                    throw duplicateKeyState.createException();
                }
            }
            return result;
        }

        /**
         * Returns a newly-created immutable map.
         *
         * @throws IllegalArgumentException if duplicate keys were added
         */
        public ImmutableMap buildOrThrow() {
            return buildInternal(true);
        }

        /**
         * Records a key that was added twice, with both of its values.
         */
        public static final class DuplicateKeyState {
            public final Object key;
            public final Object existingValue;
            public final Object newValue;

            public DuplicateKeyState(Object key, Object existingValue, Object newValue) {
                this.key = key;
                this.existingValue = existingValue;
                this.newValue = newValue;
            }

            /**
             * Example message: "Multiple entries with same key: a=1 and a=2".
             */
            public IllegalArgumentException createException() {
                return new IllegalArgumentException(
                        "Multiple entries with same key: " + key + "=" + existingValue + " and " + key + "=" + newValue);
            }
        }

        /**
         * minCapacity counts entries; the array needs twice as many slots.
         */
        public final void ensureCapacity(int minCapacity) {
            // With 8 slots (4 entries), asking for 5 entries needs 10 slots, so the array grows.
            if (2 * minCapacity > keyValues.length) {
                keyValues =
                        Arrays.copyOf(
                                keyValues, ImmutableCollection.Builder.expandedCapacity(keyValues.length, 2 * minCapacity));
                // The new array belongs only to this builder and is not shared with any built map.
                entriesUsed = false;
            }
        }

        /**
         * Returns the key/value array without entries whose key appears again later;
         * returns the given array itself if there are no duplicate keys.
         */
        public final Object[] removeDuplicates(Object[] alternatingKeysAndValues, int keyCount) {
            Set<Object> keysSeen = new HashSet<>();
            BitSet duplicates = new BitSet();
            // Walk backwards so that the last entry for each key is the one kept
            for (int i = keyCount - 1; i >= 0; i--) {
                Object key = alternatingKeysAndValues[i * 2];
                Objects.requireNonNull(key);
                if (!keysSeen.add(key)) {
                    duplicates.set(i);
                }
            }

            if (duplicates.isEmpty()) {
                return alternatingKeysAndValues;
            }
            Object[] result = new Object[(keyCount - duplicates.cardinality()) * 2];
            for (int readIndex = 0, writeIndex = 0; readIndex < keyCount * 2; ) {
                // readIndex >>> 1 turns a slot index into the entry index marked in duplicates.
                if (duplicates.get(readIndex >>> 1)) {
                    // skip duplicate entry
                    readIndex += 2;
                } else {
                    // Write first...
                    Object key = alternatingKeysAndValues[readIndex++];
                    result[writeIndex++] = Objects.requireNonNull(key);

                    // ... then second element for that entry
                    Object value = alternatingKeysAndValues[readIndex++];
                    result[writeIndex++] = Objects.requireNonNull(value);
                }
            }
            return result;
        }

        /**
         * Associates {@code key} with {@code value} in the built map.
         */
        public Builder put(Object key, Object value) {
            ensureCapacity(size + 1);
            // The check runs before any slot is written, so a rejected entry leaves size
            // unchanged, though the array may already have grown.
            CollectPreconditions.checkEntryNotNull(key, value);
            keyValues[2 * size] = key;
            keyValues[2 * size + 1] = value;
            size++;
            return this;
        }

        /**
         * Adds the given {@code entry} to the map.
         */
        public Builder putEntry(Map.Entry entry) {
            return put(entry.getKey(), entry.getValue());
        }

        /**
         * Adds the given {@code entries} to the map.
         */
        public Builder putAll(Iterable entries){
            if (entries instanceof Collection) {
                // Collections are sized up front in one step; other iterables grow one put at a
                // time.
                ensureCapacity(size + ((Collection<?>) entries).size());
            }
            // An element that is not a Map.Entry throws ClassCastException here.
            for (Map.Entry entry : (Iterable<Map.Entry>) entries) {
                putEntry(entry);
            }
            return this;
        }

    }
}
