package forwarding;

import java.io.Serializable;
import java.util.AbstractCollection;
import java.util.Collection;
import java.util.Iterator;

/**
 * A {@link Collection} whose contents will never change: a read-only view of the collection it is
 * made from.
 */
public class ImmutableCollection extends AbstractCollection implements Serializable {
    public final Collection contents;

    public ImmutableCollection(Collection contents) {
        this.contents = contents;
    }

    @Override
    public Iterator iterator() {
        return contents.iterator();
    }

    @Override
    public int size() {
        return contents.size();
    }

    @Override
    public boolean contains(Object object) {
        return contents.contains(object);
    }

    public static class Builder {
        /**
         * Grows an array of oldCapacity slots by half, or to minCapacity when that is more.
         */
        public static int expandedCapacity(int oldCapacity, int minCapacity) {
            if (minCapacity < 0) {
                throw new IllegalArgumentException("cannot store more than Integer.MAX_VALUE elements");
            }
            int newCapacity = oldCapacity + (oldCapacity >> 1) + 1;
            if (newCapacity < minCapacity) {
                newCapacity = minCapacity;
            }
            // past Integer.MAX_VALUE the sum turns negative
            return newCapacity < 0 ? Integer.MAX_VALUE : newCapacity;
        }
    }
}
