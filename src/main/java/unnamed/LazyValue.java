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
		Object value0 = cachedValue;
		// Fast path: the volatile read returns a computed value without locking.
		if (value0 != Sentinel.UNSET) {
			return value0;
		}
		Object value1;
		synchronized (lock) {
			// Rechecked under the lock so only one thread calls the initializer.
			value1 = cachedValue;
			if (value1 == Sentinel.UNSET) {
				Callback init = initializer;
				// If call() throws, the value stays UNSET and the initializer is kept, so the next
				// getValue retries.
				value1 = init.call();
				cachedValue = value1;
				// Releases the callback and anything it references once the value is stored.
				initializer = null;
			}
		}
		return value1;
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
