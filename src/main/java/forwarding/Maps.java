package forwarding;

import com.google.common.base.Function;

import java.util.Iterator;
import java.util.Map;

/**
 * Map helpers that ImmutableMap is built on.
 */
public final class Maps {
    /**
     * Maps are equal when they hold the same entries, whatever their classes.
     */
    public static boolean equalsImpl(Map map, Object object) {
        if (map == object) {
            return true;
        }
        return object instanceof Map && map.entrySet().equals(((Map) object).entrySet());
    }

    /**
     * Example: "{a=1, b=2}".
     */
    public static String toStringImpl(Map map) {
        StringBuilder sb = new StringBuilder("{");
        for (Iterator it = map.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry entry = (Map.Entry) it.next();
            sb.append(entry.getKey()).append('=').append(entry.getValue());
            if (it.hasNext()) {
                sb.append(", ");
            }
        }
        return sb.append('}').toString();
    }

    /**
     * The function that gives an entry's value.
     */
    public static Function<Map.Entry, Object> valueFunction() {
        return Map.Entry::getValue;
    }
}
