/*
 * Map.Entry pair with a fixed key and value and public previous/next links, so entries can be
 * chained by outside code. setValue always throws, so the value can't be replaced through the
 * entry.
 */
package unnamed;

import java.util.Map;

public final class HashEntry implements Map.Entry {
	public HashEntry previous;
	public HashEntry next;
	public final Object key;
	public final Value value;

	public HashEntry(Object key, Value value) {
		this.key = key;
		this.value = value;
	}

	@Override
	public final boolean equals(Object other) {
		if (other == this) return true;
		if (other instanceof HashEntry) {
			HashEntry entry = (HashEntry) other;
			if (key.equals(entry.key)) {
				// The key is compared with equals but the value only by reference, so two entries
				// whose values are equal but distinct objects are unequal.
				return value == entry.value;
			}
		}
		return false;
	}

	@Override
	public final Object getKey() {
		return key;
	}

	@Override
	public final Object getValue() {
		return value;
	}

	@Override
	public final int hashCode() {
		return key.hashCode() ^ value.hashCode();
	}

	@Override
	public final Object setValue(Object newValue) {
		throw new UnsupportedOperationException("An entry modification is not supported");
	}

	@Override
	public final String toString() {
		return key + "=" + value;
	}
}
