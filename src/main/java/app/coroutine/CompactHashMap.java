/*
 * Implements a hash map over three densely packed parallel arrays (entry words, keys and values)
 * plus a bucket table. Each bucket cell holds the 1-based slot of its chain head, with 0 for
 * empty, and each entry word keeps the hash bits above the mask and, below it, the 1-based slot of
 * the next chain member. put allocates lazily, grows storage and, once a chain reaches nine
 * entries, moves every pair into a LinkedHashMap kept in table, after which operations forward to
 * it via getBackingMap. Removal moves the last slot into the freed one, keeping slots 0..size-1
 * filled.
 */
package app.coroutine;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.AbstractMap;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import app.collect.CompactHashing;
import app.collect.Hashing;
import app.collect.ObjectUtils;

public final class CompactHashMap extends AbstractMap implements Serializable {
	/**
	 * Sentinel returned by removeByKey when no mapping was found, so a stored null value can be
	 * told apart from a missing key; remove turns it back into null.
	 */
	public static final Object ABSENT = new Object();
	/**
	 * Null until the first put and again after clear in delegate mode; otherwise a byte[], short[]
	 * or int[] bucket table, or the LinkedHashMap delegate.
	 */
	public transient Object table;
	public transient int[] entries;
	public transient Object[] keys;
	public transient Object[] values;
	public transient int size;
	public transient CompactSetView keySetView;
	public transient CompactSetView entrySetView;
	public transient CompactMapView valuesView;
	/**
	 * Before allocation the whole value is the expected entry count, 12 by default; afterwards the
	 * low five bits hold log2 of the table size and the bits above are bumped by 32 on each
	 * structural change.
	 */
	public transient int metadata = Math.min(Math.max(12, 1), 0x3fffffff);

	/**
	 * These three accessors throw NullPointerException while the arrays are unallocated or after
	 * conversion to the delegate, which nulls them.
	 */
	public final int[] getEntries() {
		int[] entryArray = entries;
		Objects.requireNonNull(entryArray);
		return (int[]) entryArray;
	}

	public final Object[] getKeys() {
		Object[] keyArray = keys;
		Objects.requireNonNull(keyArray);
		return (Object[]) keyArray;
	}

	public final Object[] getValues() {
		Object[] valueArray = values;
		Objects.requireNonNull(valueArray);
		return (Object[]) valueArray;
	}

	@Override
	public void clear() {
		if (isUninitialized()) {
			return;
		}

		// Bumps the change counter above the five size bits before either path runs.
		metadata += 32;
		Map map = getBackingMap();
		if (map != null) {
			// Replaces the whole metadata with the delegate's size, at least 3, so the next put
			// treats it as the expected entry count when it reallocates compact arrays.
			metadata =
					Math.min(Math.max(size(), 3), 0x3fffffff);
			map.clear();
			table = null;
			size = 0;
			return;
		}
		// Only slots 0..size-1 can be filled, so clearing that range plus every bucket is enough;
		// the arrays keep their length and the table its size.
		Arrays.fill(getKeys(), 0, size, null);
		Arrays.fill(getValues(), 0, size, null);
		Object buckets = table;
		Objects.requireNonNull(buckets);
		// The table's element width varies, so each form is cleared with its own fill.
		if (buckets instanceof byte[]) {
			Arrays.fill((byte[]) buckets, (byte) 0);
		} else if (buckets instanceof short[]) {
			Arrays.fill((short[]) buckets, (short) 0);
		} else {
			Arrays.fill((int[]) buckets, 0);
		}
		Arrays.fill(getEntries(), 0, size, 0);
		size = 0;
	}

	@Override
	public boolean containsKey(Object key) {
		Map backing = getBackingMap();
		boolean containsKey;
		if (backing != null) {
			containsKey = backing.containsKey(key);
		} else {
			if (findIndex(key) != -1) {
				return true;
			}
			containsKey = false;
		}
		return containsKey;
	}

	@Override
	public boolean containsValue(Object value) {
		Map map = getBackingMap();
		if (map == null) {
			// Linear scan of the dense slots, since nothing indexes by value.
			for (int type = 0;
				 type < size;
				 ++type) {
				if (ObjectUtils.equal(value,
						getValues()[type])) {
					return true;
				}
			}
			return false;
		}
		return map.containsValue(value);
	}

	/**
	 * Returns the delegate map once the table has been converted to a LinkedHashMap, otherwise null.
	 */
	public final Map getBackingMap() {
		Object backing = table;
		if (backing instanceof Map) {
			return (Map) backing;
		}
		return null;
	}

	/**
	 * Fills the freed slot index by moving the last slot into it, then redirects the one link that
	 * named the last slot. Links are 1-based, so the last slot is referenced as count and its new
	 * place as index + 1. Example: with count 5 and index 1, slot 4 moves to slot 1 and the bucket
	 * cell or entry word holding 5 becomes 2. The loop relies on the moved key being in its own
	 * bucket's chain.
	 */
	public final void removeEntry(int index, int mask) {
		Object buckets = table;
		Objects.requireNonNull(buckets);
		int[] entryArray = getEntries();
		Object[] keyArray = getKeys();
		Object[] valueArray = getValues();
		int count = size();
		int last = count - 1;
		if (index < last) {
			int other = index + 1;
			Object key = keyArray[last];
			Object value = valueArray[last];
			Object[] array = valueArray;
			keyArray[index] = key;
			valueArray[index] = value;
			keyArray[last] = null;
			array[last] = null;
			entryArray[index] = entryArray[last];
			entryArray[last] = 0;
			int bucket = Hashing.smearedHash(key) & mask;
			int type = CompactHashing.tableGet(bucket, buckets);
			// The moved entry heads its bucket, so only the table cell changes.
			if (type == count) {
				CompactHashing.tableSet(buckets, bucket, other);
				return;
			}
			while (true) {
				int entryIndex = type - 1;
				int metadata = entryArray[entryIndex];
				int nextIndex = metadata & mask;
				if (nextIndex == count) {
					// Keeps the predecessor's hash bits and replaces only its next-link bits.
					entryArray[entryIndex] = (metadata &
							~mask) | (other & mask);
					return;
				}
				type = nextIndex;
			}
		} else {
			// Removing the last slot needs no relinking; only its contents are cleared.
			keyArray[index] = null;
			valueArray[index] = null;
			entryArray[index] = 0;
		}
	}

	@Override
	public Set entrySet() {
		CompactSetView seed = entrySetView;
		if (seed == null) {
			// Created on first call and cached; the argument 0 separates this view from the key
			// view built with 1.
			seed = new CompactSetView(this, 0);
			entrySetView = seed;
		}
		return seed;
	}

	public final boolean isUninitialized() {
		return table == null;
	}

	public final int getHashMask() {
		// The low five bits of metadata are log2 of the table size; a value of 4 gives 16 buckets
		// and mask 15.
		int tableSize = 1 << (metadata & 0x1f);
		return tableSize - 1;
	}

	@Override
	public Object get(Object key) {
		Map map = getBackingMap();
		if (map != null) {
			return map.get(key);
		}
		int index = findIndex(key);
		if (index == -1) {
			return null;
		}
		return getValues()[index];
	}

	/**
	 * Returns the slot index of key or -1. The smeared hash picks the bucket with its bits under
	 * the mask, and its bits above the mask must equal the prefix stored in an entry word before
	 * keys are compared; mask 15 and hash 0x1234 give bucket 4 and prefix 0x1230.
	 */
	public final int findIndex(Object key) {
		if (isUninitialized()) {
			return -1;
		}
		int type = Hashing.smearedHash(key);
		int mask = getHashMask();
		Object id = table;
		Objects.requireNonNull(id);
		int masked = type & mask;
		int metadata = CompactHashing.tableGet(masked, id);
		if (metadata == 0) {
			return -1;
		}
		int invertedMask = ~mask;
		int hash_prefix = type & invertedMask;
		// Follows next-links until one is 0; each link is a slot index plus one.
		do {
			int index = metadata - 1;
			int entry = getEntries()[index];
			if ((entry & invertedMask) == hash_prefix && ObjectUtils.equal(key, getKeys()[index])) {
				return index;
			}
			metadata = entry & mask;
		} while (metadata != 0);
		return -1;
	}

	/**
	 * Rebuilds the bucket table with size buckets and returns the new mask. other is the slot put
	 * is about to fill and target its hash; that slot is made a bucket head first, so entries
	 * rehashed into the same bucket are pushed in front and its zero next-link, written later by
	 * put, ends the chain.
	 */
	public final int resize(int mask, int size, int target, int other) {
		int newMask = size - 1;
		Object newTable = CompactHashing.createTable(size);
		if (other != 0) {
			CompactHashing.tableSet(newTable, target & newMask, other + 1);
		}
		Object masked = table;
		Objects.requireNonNull(masked);
		int[] entryArray = getEntries();
		for (int type = 0;
			 type <= mask;
			 ++type) {
			int current = CompactHashing.tableGet(type, masked);
			while (current != 0) {
				int index = current - 1;
				int entry = entryArray[index];
				int next = entry & mask;
				// Joins the stored high bits with the old bucket number to recover every hash bit
				// the new mask can use.
				int hash_prefix = (entry & ~mask) | type;
				int previousHead =
						CompactHashing.tableGet(hash_prefix & newMask, newTable);
				CompactHashing.tableSet(newTable, hash_prefix & newMask, current);
				// Pushes the entry onto the front of its new bucket and re-splits its word at the
				// new mask boundary.
				entryArray[index] =
						previousHead & newMask | hash_prefix & ~newMask;
				current = next;
			}
		}
		table = newTable;
		// Stores the bit length of the new mask, e.g. 6 for 63, in the low five bits and keeps the
		// change counter.
		metadata =
				32 - Integer.numberOfLeadingZeros(newMask) & 0x1f |
						metadata & ~0x1f;
		return newMask;
	}

	@Override
	public boolean isEmpty() {
		return size() == 0;
	}

	/**
	 * remove calls this only after checking for a delegate; CompactHashing.remove's result is
	 * treated as the slot to drop, or -1 when absent.
	 */
	public final Object removeByKey(Object key) {
		if (!isUninitialized()) {
			int mask = getHashMask();
			Object buckets = table;
			Objects.requireNonNull(buckets);
			int entry =
					CompactHashing.remove(key, null, mask, buckets, getEntries(),
							getKeys(), null);
			if (entry != -1) {
				Object oldValue = getValues()[entry];
				removeEntry(entry, mask);
				--size;
				metadata += 32;
				return oldValue;
			}
		}
		return ABSENT;
	}

	@Override
	public Set keySet() {
		CompactSetView seed = keySetView;
		if (seed == null) {
			seed = new CompactSetView(this, 1);
			keySetView = seed;
		}
		return seed;
	}

	@Override
	public Object put(Object bool, Object type) {
		CompactHashMap compactHashMap = this;
		Object valueArgument = type;
		if (isUninitialized()) {
			if (!compactHashMap.isUninitialized()) {
				throw new IllegalStateException("Arrays already allocated");
			}
			int lowerBound = compactHashMap.metadata;
			int capacity = Math.max(lowerBound + 1, 2);
			int highestOneBit = Integer.highestOneBit(capacity);
			// Rounds a non-power of two up to the next one; doubling past the int range is capped
			// at 2^30.
			if (capacity > (double) highestOneBit) {
				int objectSize = highestOneBit + highestOneBit;
				if (objectSize <= 0) {
					objectSize = 0x40000000;
				}
				highestOneBit = objectSize;
			}
			capacity = Math.max(4, highestOneBit);
			compactHashMap.table = CompactHashing.createTable(capacity);
			compactHashMap.metadata =
					32 - Integer.numberOfLeadingZeros(capacity - 1) & 0x1f |
							compactHashMap.metadata & ~0x1f;
			compactHashMap.entries = new int[lowerBound];
			compactHashMap.keys = new Object[lowerBound];
			compactHashMap.values = new Object[lowerBound];
		}
		Map count = compactHashMap.getBackingMap();
		if (count != null) {
			return count.put(bool, valueArgument);
		}
		int[] entryArray = compactHashMap.getEntries();
		Object[] keyArray = compactHashMap.getKeys();
		Object[] valueArray = compactHashMap.getValues();
		int oldSize = compactHashMap.size;
		int newSize = oldSize + 1;
		int hash = Hashing.smearedHash(bool);
		int mask = compactHashMap.getHashMask();
		int bucket = hash & mask;
		Object buckets = compactHashMap.table;
		Objects.requireNonNull(buckets);
		int entry =
				CompactHashing.tableGet(bucket, buckets);
		if (entry == 0) {
			// Keeps at most mask entries before growing: buckets are multiplied by 4 while mask is
			// below 32 and by 2 after that, so the 16th entry in a 16-bucket table moves
			// everything to 64 buckets.
			if (newSize > mask) {
				mask = compactHashMap.resize(mask,
						(mask + 1) * (mask < 32 ? 4 : 2), hash, oldSize);
			} else {
				Object currentTable = compactHashMap.table;
				Objects.requireNonNull(currentTable);
				// The new slot oldSize becomes the bucket head, stored 1-based as newSize.
				CompactHashing.tableSet(currentTable, bucket, newSize);
			}
		} else {
			int invertedMask = ~mask;
			int hashPrefix = hash & invertedMask;
			int[] entries = entryArray;
			int listEntries = 0;
			int entryIndex;
			int entryPrefix;
			while (true) {
				entryIndex = entry - 1;
				int attempts = entries[entryIndex];
				entryPrefix = attempts & invertedMask;
				// An existing key only has its value replaced; size and the change counter stay
				// the same.
				if (entryPrefix == hashPrefix && ObjectUtils.equal(bool, keyArray[entryIndex])) {
					Object oldValue = valueArray[entryIndex];
					valueArray[entryIndex] = valueArgument;
					return oldValue;
				}
				entry = attempts & mask;
				++listEntries;
				if (entry == 0) {
					break;
				}
			}
			// Too many collisions in one bucket: switch to a LinkedHashMap delegate
			if (listEntries >= 9) {
				// Sizes the delegate to the current bucket count with load factor 1.0, copies
				// pairs in slot order, then nulls the arrays so every later call goes through
				// getBackingMap.
				int newCapacity = compactHashMap.getHashMask() + 1;
				Map replacement = new LinkedHashMap(newCapacity, 1.0f);
				// Index -1 marks the copy as finished, whether the map was empty or the last slot
				// has been copied.
				int i = compactHashMap.isEmpty() ? -1 : 0;
				while (true) {
					if (i < 0) {
						compactHashMap.table = replacement;
						compactHashMap.entries = null;
						compactHashMap.keys = null;
						compactHashMap.values = null;
						compactHashMap.metadata += 32;
						return replacement.put(bool, valueArgument);
					}
					replacement.put(compactHashMap.getKeys()[i], compactHashMap.getValues()[i]);
					if (++i < compactHashMap.size) continue;
					i = -1;
				}
			}
			if (newSize > mask) {
				mask = compactHashMap.resize(mask,
						(mask + 1) * (mask < 32 ? 4 : 2), hash, oldSize);
			} else {
				// Appends the new slot after the chain's tail by writing its 1-based index into
				// the tail's link bits.
				entries[entryIndex] = newSize & mask | entryPrefix;
			}
		}
		int[] currentEntries = compactHashMap.getEntries();
		// Grows the slot arrays by half, at least 1, forced odd and capped at 0x3fffffff; a length
		// of 12 becomes 19.
		if (newSize > currentEntries.length) {
			int growth = Math.max(1, currentEntries.length >>> 1);
			int desiredCapacity = Math.min(0x3fffffff, 1 | (currentEntries.length + growth));
			if (desiredCapacity != currentEntries.length) {
				int[] entriesCopy = compactHashMap.getEntries();
				int headKeyIndex = desiredCapacity;
				int[] newEntries = Arrays.copyOf(entriesCopy, headKeyIndex);
				compactHashMap.entries = newEntries;
				currentEntries = newEntries;
				Object[] oldKeys = compactHashMap.getKeys();
				compactHashMap.keys = Arrays.copyOf(oldKeys, headKeyIndex);
				Object[] oldValues = compactHashMap.getValues();
				compactHashMap.values = Arrays.copyOf(oldValues, headKeyIndex);
			}
		}
		int shiftedIndex = ~mask;
		int i = hash;
		// The new entry word holds only hash bits above the mask, so its next-link is 0 and it
		// ends whatever chain it joined.
		currentEntries[oldSize] = shiftedIndex & i;
		compactHashMap.getKeys()[oldSize] = bool;
		compactHashMap.getValues()[oldSize] = valueArgument;
		compactHashMap.size = newSize;
		// Counts the insertion in the bits above the table-size field.
		compactHashMap.metadata += 32;
		return null;
	}

	@Override
	public Object remove(Object key) {
		Map optionMap = getBackingMap();
		if (optionMap != null) {
			return optionMap.remove(key);
		}
		Object removeIfAllGone = removeByKey(key);
		if (removeIfAllGone == ABSENT) {
			removeIfAllGone = null;
		}
		return removeIfAllGone;
	}

	@Override
	public int size() {
		Map map = getBackingMap();
		return map != null ? map.size() : size;
	}

	/**
	 * Every field is transient, so only the count and then each key and value, in slot or delegate
	 * order, are written.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		out.writeInt(size());
		Map map = getBackingMap();
		if (map != null) {
			for (Object e : map.entrySet()) {
				Map.Entry entry = (Map.Entry) e;
				out.writeObject(entry.getKey());
				out.writeObject(entry.getValue());
			}
		} else {
			for (int i = 0; i < size; i++) {
				out.writeObject(getKeys()[i]);
				out.writeObject(getValues()[i]);
			}
		}
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		int count = in.readInt();
		// Resets to the default expected count before rebuilding; pairs are re-put one by one, so
		// the delegate form returns only if a chain again reaches nine entries.
		metadata = Math.min(Math.max(12, 1), 0x3fffffff);
		for (int i = 0; i < count; i++) {
			Object key = in.readObject();
			Object value = in.readObject();
			put(key, value);
		}
	}

	@Override
	public Collection values() {
		CompactMapView map = valuesView;
		if (map == null) {
			// Created on first call and cached like the set views.
			map = new CompactMapView(this);
			valuesView = map;
		}
		return map;
	}
}
