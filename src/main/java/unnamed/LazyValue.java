package unnamed;

import java.io.Serializable;

/**
 * Computes its value once, on first request, by calling the wrapped {@link Callback}
 * and caches it; the callback is dropped afterwards.
 */
public final class LazyValue implements Serializable {
	public Callback initializer;
	public volatile Object cachedValue;
	public final Object lock;

	public LazyValue(Callback initializer) {
		this.initializer = initializer;
		cachedValue = Sentinel.UNSET;
		// The lock is the instance itself, so outside code synchronizing on it contends with
		// initialization.
		lock = this;
	}

	public final Object getValue() {
		Object cached = cachedValue;
		// Fast path: the volatile read returns a computed value without locking.
		if (cached != Sentinel.UNSET) {
			return cached;
		}
		Object value;
		synchronized (lock) {
			// Rechecked under the lock so only one thread calls the initializer.
			value = cachedValue;
			if (value == Sentinel.UNSET) {
				// If call() throws, the value stays UNSET and the initializer is kept, so the next
				// getValue retries.
				value = initializer.call();
				cachedValue = value;
				// Releases the callback and anything it references once the value is stored.
				initializer = null;
			}
		}
		return value;
	}

	@Override
	public final String toString() {
		// Never triggers computation.
		if (cachedValue != Sentinel.UNSET) {
			return String.valueOf(getValue());
		}
		return "Lazy value not initialized yet.";
	}
}
