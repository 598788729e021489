/*
 * A map entry over a CompactHashMap that keeps its key and a cached array slot. When the map has a
 * backing Map, reads and writes go through that Map by key; otherwise they use the key and value
 * arrays at the cached slot, refreshing the slot first.
 */
package app.coroutine;

import java.util.Map;

import app.lang.Equality;

public final class CompactMapEntry extends ImeTouchListener {
    /**
     * Cached slot of key in the arrays; -1 means the last lookup did not find the key.
     */
    public int index;
    public final Object key;
    public final CompactHashMap map;

    public CompactMapEntry(CompactHashMap owner, int index) {
        this.map = owner;
        this.key = owner.getKeys()[index];
        this.index = index;
    }

    // Looks the key up again when the cached slot may no longer hold it.
    public final void refreshIndex() {
        int i = this.index;
        // The slot is trusted only while it is in range and still holds an equal key; otherwise
        // findIndex searches again.
        if (i == -1 || i >= this.map.size() || !Equality.areEqual(this.key, this.map.getKeys()[this.index])) {
            this.index = this.map.findIndex(this.key);
        }
    }

    @Override
    public final Object getKey() {
        return this.key;
    }

    @Override
    public final Object getValue() {
        Map<Object, Object> backingMap = this.map.getBackingMap();
        if (backingMap != null) {
            return backingMap.get(this.key);
        }
        refreshIndex();
        int index = this.index;
        if (index == -1) {
            return null;
        }
        return this.map.getValues()[index];
    }

    @Override
    public final Object setValue(Object newValue) {
        Map<Object, Object> backingMap = this.map.getBackingMap();
        if (backingMap != null) {
            return backingMap.put(this.key, newValue);
        }
        refreshIndex();
        int index = this.index;
        // If the key is no longer present, setValue reinserts it through map.put and reports no
        // previous value.
        if (index == -1) {
            this.map.put(this.key, newValue);
            return null;
        }
        Object value_old = this.map.getValues()[index];
        this.map.getValues()[this.index] = newValue;
        return value_old;
    }
}
