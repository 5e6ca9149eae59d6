/*
 * Holds two item arrays and a key array. The constructor replaces any null with a shared empty
 * array, so the final fields are never null and hasKeys can check the length directly. toKeyList
 * passes the keys array to a new KeyList.
 */
package unnamed;

import java.io.Serializable;

public final class ValueBundle implements Serializable {
    public static final ValueItem[] EMPTY_ITEMS = new ValueItem[0];
    public static final KeyItem[] EMPTY_KEYS = new KeyItem[0];
    public final ValueItem[] items;
    public final ValueItem[] extraItems;
    public final KeyItem[] keys;

    public ValueBundle(ValueItem[] items, ValueItem[] extraItems, KeyItem[] keys) {
        this.items = items == null ? EMPTY_ITEMS : items;
        this.extraItems = extraItems == null ? EMPTY_ITEMS : extraItems;
        this.keys = keys == null ? EMPTY_KEYS : keys;
    }

    public final boolean hasKeys() {
        return keys.length > 0;
    }

    public final KeyList toKeyList() {
        return new KeyList(keys);
    }
}
