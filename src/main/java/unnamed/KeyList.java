package unnamed;

import java.util.AbstractList;

/** A read-only List over an array of keys. */
public final class KeyList extends AbstractList {
    public final KeyItem[] keys;

    public KeyList(KeyItem[] keys) {
        this.keys = keys;
    }

    @Override
    public Object get(int index) {
        return keys[index];
    }

    @Override
    public int size() {
        return keys.length;
    }
}
