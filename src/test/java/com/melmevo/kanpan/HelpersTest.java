/*
 * Unit tests for small helpers; each test builds its inputs directly and checks the results with
 * JUnit assertions.
 */
package com.melmevo.kanpan;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import unnamed.*;

public class HelpersTest {
    @Test public void skipsComeFromTheCounterFirst() throws Exception {
        // Skips draw on the ten-byte counter first: 4, then the remaining 6 although 20 were
        // asked, then 1 from the stream, so the next read returns the stream's second byte, 2.
        SkippedPrefixInputStream in = new SkippedPrefixInputStream(10, new ByteArrayInputStream(new byte[] {1, 2}));
        assertEquals(4, in.skip(4));
        assertEquals(6, in.skip(20));
        assertEquals(1, in.skip(1));
        assertEquals(2, in.read());
    }

    @Test public void lazyValueComputesOnceAndRetriesAfterAThrow() {
        int[] calls = {0};
        // The first call throws and nothing is cached; the second computes "v" and the third
        // reuses it, which leaves exactly two calls.
        LazyValue lazy = new LazyValue(() -> {
            if (calls[0]++ == 0) throw new IllegalStateException();
            return "v";
        });
        assertThrows(IllegalStateException.class, lazy::getValue);
        assertEquals("v", lazy.getValue());
        assertEquals("v", lazy.getValue());
        assertEquals(2, calls[0]);
    }

    @Test public void arrayHelpers() {
        Object[] a = {0, null, 2, 3, null};
        assertTrue(ArrayUtils.containsElement(a, null));
        assertFalse(ArrayUtils.containsElement(a, 1));
        Object[] dst = new Object[5];
        // The values 2 and 3 at a[2] and a[3] land at dst[2] and dst[3], and every other slot
        // stays null.
        ArrayUtils.copyRange(a, dst, 2, 2, 4);
        assertArrayEquals(new Object[] {null, null, 2, 3, null}, dst);
        assertEquals(List.of(0, 2, 3), ArrayUtils.listOfNotNull(a));
    }

    @Test public void hashEntryComparesValuesByIdentityAndIsReadOnly() {
        Value v = new Value();
        HashEntry e = new HashEntry("k", v);
        assertEquals(e, new HashEntry("k", v));
        // A distinct Value with the same key fails equality, because values are compared by
        // identity.
        assertNotEquals(e, new HashEntry("k", new Value()));
        assertThrows(UnsupportedOperationException.class, () -> e.setValue(v));
    }

    @Test public void idKeyEqualityHashAndNullKey() {
        IdKey k = new IdKey(String.class, null, "id");
        assertEquals(k, new IdKey(String.class, null, "id"));
        assertEquals(k.hashCode(), new IdKey(String.class, null, "id").hashCode());
        // A different second class makes the keys unequal, and a null id makes construction throw
        // IllegalStateException.
        assertNotEquals(k, new IdKey(String.class, Integer.class, "id"));
        assertThrows(IllegalStateException.class, () -> new IdKey(String.class, null, null));
    }

    @Test public void notReflectionFreeOutsideANativeImage() {
        assertFalse(NativeImageSupport.isReflectionFree(Serializable.class));
    }

    @Test public void valueBundleNullArraysAndKeyList() {
        // Null arrays give the shared EMPTY_KEYS array, and toKeyList keeps the keys it is given.
        assertSame(ValueBundle.EMPTY_KEYS, new ValueBundle(null, null, null).keys);
        KeyItem key = new KeyItem();
        assertEquals(List.of(key), new ValueBundle(null, null, new KeyItem[] {key}).toKeyList());
    }

    @Test public void delegatingVisitorForwardsIndexAndSize() {
        List<Integer> seen = new ArrayList<>();
        DelegatingVisitor v = new DelegatingVisitor(new Delegate(7) {
            @Override public void visitIndex(int i) { seen.add(i); }
            @Override public void visitSize(int n) { seen.add(-n); }
        });
        // The delegate records indexes as they are and sizes negated, so the expected [3, -2]
        // shows that both calls reached it, in order.
        v.visitIndex(3);
        v.visitSize(2);
        assertEquals(List.of(3, -2), seen);
    }
}
