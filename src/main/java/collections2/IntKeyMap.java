/*
 * Maps int keys to objects through two parallel arrays kept in ascending key order, so lookups are
 * binary searches over the first size slots and no Integer boxing occurs. Removal only replaces
 * the value with a shared sentinel and sets needsGc. The slot keeps its key, so the order still
 * holds and get, remove and insert keep searching it. Compaction by gc runs lazily, before
 * index-based access (size, indexOfKey, keyAt, valueAt) and before a full array would grow, so
 * handed-out indices refer only to live entries.
 */
package collections2;

/**
 * IntKeyMap is a lowmem-pressure int=>Object map. It doesn't rely in boxing.  Ordered, not sparse.
 *
 * It is intended as a replacement for {@code Map<Integer, E>} but it doesn't rely in boxing.
 */
public class IntKeyMap<E> implements Cloneable {
    /**
     * Identity sentinel for removed values, compared only with == and !=; being private, no caller
     * can store it as a real value.
     */
    private static final Object DELETED = new Object();
    /**
     * Set by remove and cleared only by gc and clear.
     */
    private boolean needsGc = false;

    /**
     * Sorted ascending in [0, size) with no duplicate keys, keys of removed entries included;
     * slots past size hold leftovers.
     */
    private int[] keys;
    private Object[] values;
    /**
     * Counts used slots, removed ones included until gc runs; the public size() compacts before
     * reporting it.
     */
    private int size;

    /**
     * Creates a new IntKeyMap containing no mappings.
     */
    public IntKeyMap() {
        this(10);
    }

    /**
     * Removes entries that have been marked for removal.
     */
    private void gc() {
        // Stable two-pointer compaction where o is the next write slot: for values [a, DELETED,
        // b], a stays at 0, b moves to 1, slot 2 is nulled and size becomes 2. Keeping relative
        // order keeps the keys sorted.
        int n = size;
        int o = 0;
        int[] keys = this.keys;
        Object[] values = this.values;

        for (int i = 0; i < n; i++) {
            Object val = values[i];

            if (val != DELETED) {
                if (i != o) {
                    keys[o] = keys[i];
                    values[o] = val;
                    values[i] = null;  // Encouraging the GC to collect the object
                }
                o++;
            }
        }
        needsGc = false;
        size = o;
    }

    /**
     * Adds to this map the {@code key}, {@code value} key-value pair.
     * If there was another value on {@code key}, it will be replaced by {@code value}.
     * A key greater than every key already present is appended at the end;
     * any other key is handed to {@link #insert(int, Object)}.
     *
     * @param key   The key to define in the map
     * @param value The value to be associated with {@code key}
     */
    public void put(int key, E value) {
        // Fast path only for a key above the current last key: with keys [2, 5], key 9 is appended
        // at index 2. An equal or smaller key needs a search and maybe a shift. A last key whose
        // value was removed still bounds the order, so it is harmless here.
        if (size != 0 && key <= keys[size - 1]) {
            insert(key, value);

            return;
        }

        // Compacting only when full lets removed slots be reclaimed before paying for a larger
        // array; if gc frees room, no reallocation follows.
        if (needsGc && size >= keys.length) {
            gc();
        }

        int n = size;
        if (n >= keys.length) {
            // The new length comes from ArrayHelpers.idealSize(n + 1); both arrays are replaced
            // together so they always have the same length.
            int n2 = ArrayHelpers.idealSize(n + 1);

            int[] nkeys = new int[n2];
            Object[] nvalues = new Object[n2];

            System.arraycopy(keys, 0, nkeys, 0, keys.length);
            System.arraycopy(values, 0, nvalues, 0, values.length);

            keys = nkeys;
            values = nvalues;
        }

        keys[n] = key;
        values[n] = value;
        size = n + 1;
    }

    /**
     * Removes all the associations of this map
     */
    public void clear() {
        // Only value references are nulled so they can be collected; keys stay, hidden by size 0.
        int n = size;
        Object[] values = this.values;

        for (int i = 0; i < n; i++) {
            values[i] = null;
        }

        size = 0;
        needsGc = false;
    }

    /**
     * Returns a copy of the current map; the values themselves are not cloned
     *
     * @return A copy of the current map
     */
    @Override
    @SuppressWarnings("unchecked")
    public IntKeyMap<E> clone() {
        try {
            // super.clone copies size and needsGc; cloning both arrays lets the copy be mutated on
            // its own, while value objects and DELETED markers are shared.
            IntKeyMap<E> clone = (IntKeyMap<E>) super.clone();
            clone.keys = (int[]) keys.clone();
            clone.values = (Object[]) values.clone();
            return clone;
        } catch (CloneNotSupportedException cnse) {
            // Should never happen as we're Cloneable
            throw new AssertionError(cnse);
        }
    }

    /**
     * Gets the value associated to {@code key} or null if there is no value associated to that key
     *
     * @param key          The key to look up for
     * @return The value associated to {@code key} or null if there is no value associated to that key
     */
    public E get(int key) {
        return getOrDefault(key, null);
    }

    /**
     * Gets the value associated to {@code key} or defaultValue if there is no value associated to that key
     *
     * @param key          The key to look up for
     * @param defaultValue The value to return in case there is no value associated to key
     * @return The value associated to {@code key} or defaultValue if there is no value associated to that key
     */
    public E getOrDefault(int key, E defaultValue) {
        // No compaction needed before searching, because removed entries keep their keys; a hit on
        // a DELETED slot counts as absent.
        int i = ArrayHelpers.binarySearch(keys, size, key);

        if (i < 0 || values[i] == DELETED) {
            return defaultValue;
        } else {
            return (E) values[i];
        }
    }

    /**
     * Gets the index of the internal array where there is an entry for key
     *
     * @param key The key to look for
     * @return The index of the internal array where there is an entry for key
     */
    public int indexOfKey(int key) {
        // Compacts first, so the returned index stays valid for keyAt and valueAt, which then have
        // nothing to compact.
        if (needsGc) {
            gc();
        }
        return ArrayHelpers.binarySearch(keys, size, key);
    }

    /**
     * Gets the key of the internal array at {@code index}
     *
     * @param index The index to look for
     * @return The key of the internal array at {@code index}
     */
    public int keyAt(int index) {
        if (needsGc) {
            gc();
        }
        return keys[index];
    }

    /**
     * Puts the value in the map at the position found by a binary search on the keys,
     * reusing the slot of a removed entry when there is one at that position.
     *
     * @param key The key to store value with
     * @param value The value to store
     */
    public void insert(int key, E value) {
        int pos = ArrayHelpers.binarySearch(keys, size, key);

        // A hit overwrites the value, which also brings back a key whose value was DELETED.
        if (pos >= 0) {
            // Key already present
            values[pos] = value;

            return;
        }
        // ~ decodes the negative search result into the insertion point.
        pos = ~pos;

        // A removed slot at the insertion point is reused without shifting: with keys [1, 3, 5]
        // and 3 removed, inserting 2 gives insertion point 1, whose old key 3 is above 2 while its
        // left neighbour 1 is below, so writing 2 there keeps the order.
        if (pos < size && values[pos] == DELETED) {
            keys[pos] = key;
            values[pos] = value;

            return;
        }

        // Same growth policy as put; gc moves live entries down, so the insertion point found
        // before it would be stale.
        if (needsGc && size >= keys.length) {
            gc();

            // Search again because indices may have changed.
            pos = ~ArrayHelpers.binarySearch(keys, size, key);
        }

        int n = size;
        if (n >= keys.length) {
            int n2 = ArrayHelpers.idealSize(n + 1);

            int[] nkeys = new int[n2];
            Object[] nvalues = new Object[n2];

            System.arraycopy(keys, 0, nkeys, 0, keys.length);
            System.arraycopy(values, 0, nvalues, 0, values.length);

            keys = nkeys;
            values = nvalues;
        }

        // Moves [pos, size) up one slot; System.arraycopy handles the overlapping ranges.
        // Inserting 4 into [1, 3, 5, 7] gives pos 2, moving 5 and 7 to indices 3 and 4.
        if (size - pos != 0) {
            System.arraycopy(keys, pos, keys, pos + 1, size - pos);
            System.arraycopy(values, pos, values, pos + 1, size - pos);
        }

        keys[pos] = key;
        values[pos] = value;
        size++;
    }

    /**
     * Retrieves a String representing this IntKeyMap.
     * The String representation isn't specific.
     *
     * @return The String representation of this IntKeyMap.
     */
    @Override
    public String toString() {
        // size() compacts first, so the loop sees only live entries and keyAt and valueAt never
        // compact mid-iteration.
        if (size() <= 0) {
            return "{}";
        }

        // 28 characters per entry is only a starting capacity; StringBuilder grows as needed.
        StringBuilder buffer = new StringBuilder(size * 28);
        buffer.append('{');

        for (int i = 0; i < size; i++) {
            if (i > 0) {
                buffer.append(", ");
            }

            int key = keyAt(i);
            buffer.append(key);
            buffer.append('=');

            E value = valueAt(i);

            // A map stored as its own value prints a marker instead of calling its own toString,
            // which would recurse without end.
            if (value != this) {
                buffer.append(value);
            } else {
                buffer.append("(this Map)");
            }
        }
        buffer.append('}');

        return buffer.toString();
    }

    /**
     * Removes the value represented by {@code key} if there is one,
     * otherwise does nothing.
     *
     * @param key The key whose value should be removed form the map
     */
    public void remove(int key) {
        int i = ArrayHelpers.binarySearch(keys, size, key);

        // Marking instead of shifting makes removal a search plus one write; the next gc reclaims
        // the slot. Removing an absent or already removed key changes nothing.
        if (i >= 0 && values[i] != DELETED) {
            values[i] = DELETED;
            needsGc = true;
        }
    }

    /**
     * Gets the number of mappings in this map.
     *
     * @return The number of mappings in this map.
     */
    public int size() {
        // Compacts so the count excludes removed entries.
        if (needsGc) {
            gc();
        }

        return size;
    }

    /**
     * Gets the value mapped to the referred index.
     *
     * @param index The index to look up at
     * @return The value mapped to the referred index
     */
    public E valueAt(int index) {
        if (needsGc) {
            gc();
        }

        return (E) values[index];
    }

    /**
     * Constructs a new IntKeyMap which starts with an array of specified capacity.
     * Hint: internally arrays may be longer than {@code capacity}
     *
     * @param capacity is the minimum length of the internal backing array
     */
    public IntKeyMap(int capacity) {
        // Zero capacity shares the empty arrays from ArrayHelpers; the first put then grows them
        // because size 0 already equals length 0.
        if (capacity == 0) {
            keys = ArrayHelpers.EMPTY_INTS;
            values = ArrayHelpers.EMPTY_OBJECTS;
        } else {
            capacity = ArrayHelpers.idealSize(capacity);
            keys = new int[capacity];
            values = new Object[capacity];
        }
    }

}
