/*
 * Provides a Map that passes each call on to the map returned by delegate(), so a subclass can
 * override only the methods it means to change. It keeps no state of its own, and every read or
 * write lands in the backing map.
 */
package forwarding;

import com.google.common.collect.ForwardingObject;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("unchecked")
public abstract class ForwardingMap<K, V> extends ForwardingObject implements Map<K, V> {

    /**
     * This is called anew in each method, so the backing map is whatever it returns at that
     * moment.
     */
    public abstract Map<K, V> delegate();

    @Override public void clear() {
        delegate().clear();
    }

    @Override public boolean containsKey(Object key) {
        return delegate().containsKey(key);
    }

    @Override public boolean containsValue(Object value) {
        return delegate().containsValue(value);
    }

    /**
     * These views come straight from the backing map, so edits made through them bypass any put or
     * remove that a subclass overrides.
     */
    @Override public Set<Entry<K, V>> entrySet() {
        return delegate().entrySet();
    }

    /**
     * The identity check comes first, so a map always equals itself, while hashCode still comes
     * from the backing map.
     */
    @Override public boolean equals(Object object) {
        return object == this || delegate().equals(object);
    }

    @Override public V get(Object key) {
        return delegate().get(key);
    }

    @Override public int hashCode() {
        return delegate().hashCode();
    }

    @Override public boolean isEmpty() {
        return delegate().isEmpty();
    }

    @Override public Set<K> keySet() {
        return delegate().keySet();
    }

    @Override public V put(K key, V value) {
        return delegate().put(key, value);
    }

    @Override public void putAll(Map<? extends K, ? extends V> map) {
        delegate().putAll(map);
    }

    @Override public V remove(Object key) {
        return delegate().remove(key);
    }

    @Override public int size() {
        return delegate().size();
    }

    @Override public Collection<V> values() {
        return delegate().values();
    }
}
