/*
 * Presents the values of a map as a Collection over either a CompactHashMap (viewType 0) or an
 * AppConfigHolder (viewType 1); each method switches on viewType and casts source to match. Size
 * and clear forward straight to the map, and value-based removals are turned into removals of the
 * matching keys. The view holds no copy, so it reads the map afresh on every call.
 */
package app.coroutine;

import java.util.AbstractCollection;
import java.util.AbstractMap;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import app.lang.Equality;

public final class CompactMapView extends AbstractCollection {
    /**
     * Fixed by the constructor: 0 for a CompactHashMap source, 1 for an AppConfigHolder source.
     */
    public final int viewType;
    public final AbstractMap source;

    public CompactMapView(CompactHashMap source) {
        super();
        this.viewType = 0;
        this.source = source;
    }

    public CompactMapView(AppConfigHolder holder) {
        super();
        this.viewType = 1;
        this.source = holder;
    }

    @Override
    public final void clear() {
        switch (this.viewType) {
            case 0:
                ((CompactHashMap) this.source).clear();
                return;
            default:
                ((AppConfigHolder) this.source).clear();
                return;
        }
    }

    public boolean contains(Object obj) {
        switch (this.viewType) {
            case 1:
                return ((AppConfigHolder) this.source).containsValue(obj);
            default:
                // For viewType 0 the inherited version walks iterator() and compares each value.
                return super.contains(obj);
        }
    }

    public boolean isEmpty() {
        switch (this.viewType) {
            case 1:
                return ((AppConfigHolder) this.source).isEmpty();
            default:
                return super.isEmpty();
        }
    }

    public final Iterator iterator() {
        switch (this.viewType) {
            case 0:
                CompactHashMap compactHashMap = (CompactHashMap) this.source;
                Map<Object, Object> backingMap = compactHashMap.getBackingMap();
                // When getBackingMap returns a Map, that Map's values iterator is used directly;
                // otherwise a CompactHashMapIterator is built with mode 2.
                return backingMap != null ? backingMap.values().iterator() : new CompactHashMapIterator(compactHashMap, 2);
            default:
                Iterator it = ((AppConfigHolder) this.source).entrySet().iterator();
                return new EntryValueIterator(it);
        }
    }

    public boolean remove(Object element) {
        switch (this.viewType) {
            case 1:
                try {
                    // The inherited remove deletes through the iterator; if that throws
                    // UnsupportedOperationException, the fallback deletes the key of the first
                    // entry whose value matches, so with {a=1, b=1}, remove(1) drops only one of
                    // them and returns true.
                    return super.remove(element);
                } catch (UnsupportedOperationException unused) {
                    AppConfigHolder appConfigHolder = (AppConfigHolder) this.source;
                    Iterator it = appConfigHolder.entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry entry = (Map.Entry) it.next();
                        if (Equality.areEqual(element, entry.getValue())) {
                            appConfigHolder.remove(entry.getKey());
                            return true;
                        }
                    }
                    return false;
                }
            default:
                return super.remove(element);
        }
    }

    public boolean removeAll(Collection elements) {
        switch (this.viewType) {
            case 1:
                try {
                    return super.removeAll(elements);
                } catch (UnsupportedOperationException unused) {
                    AppConfigHolder appConfigHolder = (AppConfigHolder) this.source;
                    HashSet hashSet = new HashSet();
                    for (Map.Entry entry : (Set<Map.Entry>) appConfigHolder.entrySet()) {
                        if (elements.contains(entry.getValue())) {
                            hashSet.add(entry.getKey());
                        }
                    }
                    // Matching values are first turned into their keys; with {a=1, b=2, c=1},
                    // removeAll([1]) collects keys a and c and removes them through
                    // delegate.keys().
                    return appConfigHolder.delegate.keys().removeAll(hashSet);
                }
            default:
                return super.removeAll(elements);
        }
    }

    public boolean retainAll(Collection elements) {
        switch (this.viewType) {
            case 1:
                try {
                    return super.retainAll(elements);
                } catch (UnsupportedOperationException unused) {
                    AppConfigHolder appConfigHolder = (AppConfigHolder) this.source;
                    HashSet hashSet = new HashSet();
                    for (Map.Entry entry : (Set<Map.Entry>) appConfigHolder.entrySet()) {
                        if (elements.contains(entry.getValue())) {
                            hashSet.add(entry.getKey());
                        }
                    }
                    // Keys whose values are in elements form the kept set; retainAll([2]) on {a=1,
                    // b=2} calls retainAll on delegate.keys() with the set {b}.
                    return appConfigHolder.delegate.keys().retainAll(hashSet);
                }
            default:
                return super.retainAll(elements);
        }
    }

    public final int size() {
        switch (this.viewType) {
            case 0:
                return ((CompactHashMap) this.source).size();
            default:
                return ((AppConfigHolder) this.source).size();
        }
    }
}
