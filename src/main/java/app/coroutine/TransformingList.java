/*
 * A list view that applies a mapping to each element of a backing list when it is read, without
 * copying the elements. The kind field picks between a Mapper over a List and an h3_2 over an
 * r3_2, and every method switches on it. Reads go through get or through list iterators built on
 * the backing list's own iterator. removeRange, and remove for kind 0, change the backing list
 * itself.
 */
package app.coroutine;

import java.io.Serializable;
import java.util.AbstractList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.RandomAccess;

public final class TransformingList extends AbstractList<Object> implements RandomAccess,
    Serializable{

    /**
     * Held as Object because its type depends on kind; the casts in get rely on the constructor
     * having set the matching kind.
     */
    public final Object mapper;
    public final List list;
    // 0 for a Mapper over a plain list, 1 for an h3_2 over an r3_2
    public final int kind;

    public TransformingList(List list, Mapper mapper) {
        super();
        kind = 0;
        // Assigns the backing list and rejects null in the same step.
        if ((this.list = (list)) == null) {
            throw new NullPointerException();
        } else {
            this.mapper = mapper;
            return;
        }
    }
    public TransformingList(com.google.android.gms.internal.mlkit_vision_text_bundled_common.r3_2 list, com.google.android.gms.internal.mlkit_vision_text_bundled_common.h3_2 elementMapper) {
        super();
        kind = 1;
        if ((this.list = (list)) == null) {
            throw new NullPointerException();
        } else {
            mapper = elementMapper;
            return;
        }
    }


    @Override
    public final int size() {
        switch (kind){
            case 0:
                return list.size();
            default:
                // For kind 1 the size is read from the r3_2 field d, not from a size() call.
                return ((com.google.android.gms.internal.mlkit_vision_text_bundled_common.r3_2) this.list).d;
        }
    }

    @Override
    public final boolean isEmpty() {
        switch (kind){
            case 0:
                return list.isEmpty();
            default:
                return ((com.google.android.gms.internal.mlkit_vision_text_bundled_common.r3_2) this.list).isEmpty();
        }
    }

    @Override
    public final ListIterator listIterator(int i) {
        switch (kind){
            case 0:
                return new TransformingListIterator(this, list.listIterator(i), 0);
            default:
                return new com.google.android.gms.internal.mlkit_vision_text_bundled_common.q3_2(this, ((com.google.android.gms.internal.mlkit_vision_text_bundled_common.r3_2) this.list).listIterator(i), 0);
        }
    }

    @Override
    public final Iterator iterator() {
        switch (kind){
            case 0:
                // Both kinds go through listIterator(), which AbstractList routes to
                // listIterator(0), so iteration yields mapped elements.
                return listIterator();
            default:
                return listIterator();
        }
    }

    @Override
    public final Object get(int i) {
        switch (kind){
            case 0:
                // The mapper runs on every get and results are not cached, so reading the same
                // index twice maps it twice.
                return ((Mapper) mapper).map(list.get(i));
            default:
                return ((com.google.android.gms.internal.mlkit_vision_text_bundled_common.h3_2) mapper).e(((com.google.android.gms.internal.mlkit_vision_text_bundled_common.r3_2)list).get(i));
        }
    }

    @Override
    public final Object remove(int i) {
        switch(kind){
            case 0:
            // Removes the element from the backing list and returns it in mapped form; kind 1
            // refuses removal by index.
            return ((Mapper)mapper).map(list.remove(i));
            default:
            throw new UnsupportedOperationException();
        }
    }

    @Override
    public final void removeRange(int fromIndex, int toIndex) {
        switch (kind){
            case 0:
                // Clearing a sublist view of the backing list removes that range from the source
                // list itself.
                list.subList(fromIndex, toIndex).clear();
                return;
            default:
                ((com.google.android.gms.internal.mlkit_vision_text_bundled_common.r3_2)list).subList(fromIndex, toIndex).clear();
                return;
        }
    }
}
