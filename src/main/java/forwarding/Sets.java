package forwarding;

import java.util.Set;

/**
 * Set helpers that ImmutableSet and ImmutableMap are built on.
 */
public final class Sets {
    /**
     * The sum of the elements' hash codes, as Set.hashCode defines it.
     */
    public static int hashCodeImpl(Set set) {
        int hashCode = 0;
        for (Object element : set) {
            hashCode += element != null ? element.hashCode() : 0;
        }
        return hashCode;
    }
}
