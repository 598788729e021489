/*
 * A ListIterator that forwards cursor moves and indexes to a delegate and maps elements through
 * the mapper of the list that created it. It is read-only: set and add throw
 * UnsupportedOperationException.
 */
package app.coroutine;

import java.util.AbstractList;
import java.util.ListIterator;

public final class TransformingListIterator extends ForwardingListIterator implements ListIterator {

    // 0 when source is a TransformingList, otherwise a TransformingSequentialList
    public final int kind;
    public final AbstractList source;

    public TransformingListIterator(AbstractList source, ListIterator delegate, int kind) {
        super(delegate);
        this.kind = kind;
        this.source = source;
    }

    @Override
    public final Object transform(Object from) {
        switch (kind) {
            case 0:
                return ((Mapper) ((TransformingList) source).mapper).map(from);
            default:
                return ((Mapper) ((TransformingSequentialList) source).mapper).map(from);
        }
    }

    @Override
    public boolean hasPrevious() {
        return ((ListIterator<?>) delegate).hasPrevious();
    }

    @Override
    public Object previous() {
        // Only elements are mapped; hasPrevious and the index methods return the delegate's
        // answers unchanged.
        return transform(((ListIterator<?>) delegate).previous());
    }

    @Override
    public int nextIndex() {
        return ((ListIterator<?>) delegate).nextIndex();
    }

    @Override
    public int previousIndex() {
        return ((ListIterator<?>) delegate).previousIndex();
    }

    @Override
    public void set(Object element) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void add(Object element) {
        throw new UnsupportedOperationException();
    }
}
