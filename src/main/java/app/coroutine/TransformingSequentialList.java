/*
 * The sequential-access counterpart of TransformingList, with the same two kinds, backing list and
 * mapper. Element access comes from AbstractSequentialList, whose get and remove work through
 * listIterator. Iterators here are created with kind 1, so a TransformingListIterator reads its
 * mapper from this class.
 */
package app.coroutine;

import java.io.Serializable;
import java.util.AbstractSequentialList;
import java.util.List;
import java.util.ListIterator;

public final class TransformingSequentialList extends AbstractSequentialList<Object> implements Serializable{

    /**
     * Held as Object because the mapper's type depends on kind.
     */
    public final Object mapper;
    public final List list;
    // 0 for a Mapper over a plain list, 1 for an h3_2 over an r3_2
    public final int kind;

    public TransformingSequentialList(List list, Mapper mapper) {
        super();
        kind = 0;
        // Assigns the backing list and rejects null in one step.
        if ((this.list = (list)) == null) {
            throw new NullPointerException();
        } else {
            this.mapper = mapper;
            return;
        }
    }
    public TransformingSequentialList(com.google.android.gms.internal.mlkit_vision_text_bundled_common.r3_2 list, com.google.android.gms.internal.mlkit_vision_text_bundled_common.h3_2 elementMapper) {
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
    public boolean isEmpty() {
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
                // Passing 1 makes TransformingListIterator cast its source to this class when it
                // maps an element.
                return new TransformingListIterator(this, list.listIterator(i), 1);
            default:
                return new com.google.android.gms.internal.mlkit_vision_text_bundled_common.q3_2(this, ((com.google.android.gms.internal.mlkit_vision_text_bundled_common.r3_2) this.list).listIterator(i), 1);
        }
    }
    @Override
    public int size() {
        switch (kind){
            case 0:
                return list.size();
            default:
                // For kind 1 the size comes from the r3_2 field d, not a size() call.
                return ((com.google.android.gms.internal.mlkit_vision_text_bundled_common.r3_2) this.list).d;
        }
    }

    /**
     * @param fromIndex low endpoint (inclusive) of the range
     * @param toIndex   high endpoint (exclusive) of the range
     */
    @Override
    public final void removeRange(int fromIndex, int toIndex) {
        switch (kind){
            case 0:
                // Clearing the sublist view removes the range from the backing list too.
                list.subList(fromIndex, toIndex).clear();
                return;
            default:
                ((com.google.android.gms.internal.mlkit_vision_text_bundled_common.r3_2)list).subList(fromIndex, toIndex).clear();
                return;
        }
    }
}
