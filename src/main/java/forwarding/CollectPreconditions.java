/*
 * Rejects a map entry whose key or value is null. The key is checked first, so a pair where both
 * are null is reported as a null key.
 */
package forwarding;

/**
 * Argument checks for the immutable collections.
 */
public final class CollectPreconditions {
    public static void checkEntryNotNull(Object key, Object value) {
        if (key == null) {
            throw new NullPointerException("null key in entry: null=" + value);
        } else if (value == null) {
            throw new NullPointerException("null value in entry: " + key + "=null");
        }
    }
}
