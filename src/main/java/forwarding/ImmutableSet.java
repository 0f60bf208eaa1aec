package forwarding;

import java.util.Set;

/**
 * A {@link Set} whose contents will never change: a read-only view of the set it is made from.
 */
public class ImmutableSet extends ImmutableCollection implements Set {
    public ImmutableSet(Set contents) {
        super(contents);
    }

    @Override
    public boolean equals(Object object) {
        return object == this || contents.equals(object);
    }

    @Override
    public int hashCode() {
        return Sets.hashCodeImpl(this);
    }
}
