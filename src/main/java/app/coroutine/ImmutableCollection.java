/*
 * Base for read-only collections: every add, remove, retain and clear method throws
 * UnsupportedOperationException, and subclasses supply contents through copyInto. toArray reuses
 * the caller's array when it is large enough; otherwise it copies a range of the backing array if
 * getBackingArray returns one, or else allocates a new array of the caller's element type.
 */
package app.coroutine;

import java.io.Serializable;
import java.util.AbstractCollection;
import java.util.Arrays;
import java.util.Collection;
import java.util.Spliterator;
import java.util.Spliterators;

public abstract class ImmutableCollection extends AbstractCollection implements Serializable {
	public static final Object[] EMPTY = new Object[0];
	
	@Override
	public final Object[] toArray() {
		return this.toArray(EMPTY);
	}
	
	@Override
	public final Object[] toArray(Object[] array) {
		int size = this.size();
		int length = array.length;
		Object[] arr;
		// The getStartIndex and getEndIndex range is read only when a backing array exists, since
		// both throw unless overridden.
		if (length < size) {
			Object[] backingArray = this.getBackingArray();
			if (backingArray != null) {
				return Arrays.copyOfRange(backingArray, this.getStartIndex(), this.getEndIndex(),
						array.getClass());
			}
			
			if (length != 0) {
				// Shrinking to length 0 keeps the element type, and copyOf then allocates a fresh
				// array of exactly size.
				array = Arrays.copyOf(array, 0);
			}
			
			arr = Arrays.copyOf(array, size);
		} else {
			arr = array;
			if (length > size) {
				// Marks the end of the contents with null in a larger caller array, as the
				// Collection contract asks.
				arr[size] = null;
			}
		}
		
		this.copyInto(arr);
		return arr;
	}
	
	@Override
	public final boolean add(Object object) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public final boolean addAll(Collection collection) {
		throw new UnsupportedOperationException();
	}
	
	public abstract int copyInto(Object[] objects);
	
	public int getEndIndex() {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public final void clear() {
		throw new UnsupportedOperationException();
	}
	
	public int getStartIndex() {
		throw new UnsupportedOperationException();
	}
	
	public Object[] getBackingArray() {
		return null;
	}
	
	@Override
	public final boolean remove(Object object) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public final boolean removeAll(Collection collection) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public final boolean retainAll(Collection collection) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public final Spliterator spliterator() {
		// Builds the spliterator from this collection's iterator and size with the given
		// characteristic flags.
		return Spliterators.spliterator(this, 1296);
	}
}
