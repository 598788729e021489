/*
 * Holds a key and a value fixed by the constructor; getKey and getValue return them, and setValue
 * always throws UnsupportedOperationException.
 */
package app.coroutine;

import java.io.Serializable;

public final class ImmutableEntry extends ImeTouchListener implements Serializable {
	public final Object key;
	public final ImeLongClickListener value;
	
	public ImmutableEntry(Object key, ImeLongClickListener value) {
		super();
		this.key = key;
		this.value = value;
	}
	
	@Override
	public Object getKey() {
		return this.key;
	}
	
	@Override
	public Object getValue() {
		return this.value;
	}
	
	@Override
	public Object setValue(Object obj) {
		throw new UnsupportedOperationException();
	}
}
