package app.sparse;

import androidx.annotation.Nullable;

/**
 * Keys live in ascending order in keys[0, size) with the matching value at the same index in
 * values. Deletion is lazy: a slot holding DELETED keeps its key so the order holds until
 * compact() squeezes it out.
 */
public class SparseObjectArray<E> implements Cloneable {
    /**
     * Marker used to indicate a value in {@link #values} has been removed.
     */
    private static final Object DELETED = new Object();


    /**
     * Whether this {@link SparseObjectArray} has values that need compacting. We defer
     * clearing out entries from {@link #values} and {@link #keys} until we need to
     * do it, so we don't clear out the whole array necessarily.
     */
    private boolean needsCompact;
    private int[] keys;
    private Object[] values;
    private int size;

    /**
     * Creates a new {@link SparseObjectArray} containing no mappings.
     */
    public SparseObjectArray() {
        // Ten is only a starting capacity; both arrays grow on demand in append and put.
        this(10);
    }

    /**
     * Creates a new {@link SparseObjectArray} containing no mappings, with room for
     * the given number of mappings.
     *
     * @param initialCapacity The initial capacity of the internal arrays
     */
    public SparseObjectArray(int initialCapacity) {
        needsCompact = false;
        // A zero capacity uses the shared empty arrays, so the first insert always takes the
        // growth path.
        if (initialCapacity == 0) {
            keys = ArrayUtils.EMPTY_INTS;
            values = ArrayUtils.EMPTY_OBJECTS;
        } else {
            initialCapacity = ArrayUtils.idealIntArraySize(initialCapacity);
            keys = new int[initialCapacity];
            values = new Object[initialCapacity];
        }
    }

    /**
     * Puts a key/value pair into the sparse array, optimizing for the case where
     * the key is greater than all existing keys in the array.
     *
     * @param key The key to associate with the given value.
     * @param value The value to store for the given key.
     */
    public void append(int key, E value) {
        // A key that is not above the current largest key goes through put, which keeps keys
        // sorted and replaces a duplicate key in place.
        if (size != 0 && key <= keys[size - 1]) {
            put(key, value);
            return;
        }
        // When the arrays are full, dropping DELETED slots first may free room and avoid a
        // reallocation.
        if (needsCompact && size >= keys.length) {
            compact();
        }

        int pos = size;
        if (pos >= keys.length) {
            int n = ArrayUtils.idealIntArraySize(pos + 1);

            int[] nkeys = new int[n];
            Object[] nvalues = new Object[n];

            // The whole old arrays are copied, so slots past size keep their contents in the new
            // arrays.
            System.arraycopy(keys, 0, nkeys, 0, keys.length);
            System.arraycopy(values, 0, nvalues, 0, values.length);

            keys = nkeys;
            values = nvalues;
        }

        keys[pos] = key;
        values[pos] = value;
        size = pos + 1;
    }

    /**
     * Removes all key-value mappings from this {@code SparseArray}.
     */
    public void clear() {
        // Only the first size slots are nulled so their objects can be collected. Keys are left as
        // they are because nothing reads past size, and the capacity is kept for reuse.
        int n = size;
        Object[] values = this.values;

        for (int i = 0; i < n; i++) {
            values[i] = null;
        }

        size = 0;
        needsCompact = false;
    }

    /**
     * Creates a copy of this {@code SparseArray}.  The copy will
     * contain references to the same objects as this one.
     *
     * @return A copy of this {@code SparseArray}.
     * @see Object#clone()
     */
    @SuppressWarnings("unchecked")
    @Override
    public SparseObjectArray<E> clone() {
        SparseObjectArray<E> clone = null;
        try {
            // This is a shallow copy. Both arrays are cloned, so inserts and removals on either
            // copy stay separate, but the stored objects are shared.
            clone = (SparseObjectArray<E>) super.clone();
            clone.keys = keys.clone();
            clone.values = values.clone();
        } catch (CloneNotSupportedException cnse) {
            // This class implements Cloneable, so super.clone() does not throw here.
            throw new AssertionError(cnse);
        }
        return clone;
    }

    /**
     * @return The value associated with the given key or null if no mapping
     * exists for the given key.
     */
    @Nullable
    public E get(int key) {
        return getOrDefault(key, null);
    }
    /**
     * Gets the Object mapped from the specified key, or the specified Object
     * if no such mapping has been made.
     */
    @SuppressWarnings("unchecked")
    public E getOrDefault(int key, E valueIfKeyNotFound) {
        // A negative result means the key is absent. A slot marked DELETED also counts as absent,
        // so no compaction is needed before the search.
        int i = ArrayUtils.binarySearch(keys, size, key);
        if (i < 0 || values[i] == DELETED) {
            return valueIfKeyNotFound;
        } else {
            return (E) values[i];
        }
    }
    /**
     * Returns the index for which {@link #valueAt} would return the
     * specified value, or a negative number if no keys map to the
     * specified value.
     * Beware that this is a linear search, unlike lookups by key,
     * and that multiple keys can map to the same value and this will
     * find only one of them.
     */
    public int indexOfValue(E value) {
        // Compaction comes first so the returned index lines up with keyAt and valueAt.
        if (needsCompact) {
            compact();
        }

        for (int i = 0; i < size; i++) {
            // This compares by identity (==), not equals(), so an equal but distinct object is not
            // found.
            if (values[i] == value) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Given an index in the range <code>0...size()-1</code>, returns
     * the key from the <code>index</code>th key-value mapping that this
     * SparseArray stores.
     *
     * <p>The keys corresponding to indices in ascending order are guaranteed to
     * be in ascending order, e.g., <code>keyAt(0)</code> will return the
     * smallest key and <code>keyAt(size()-1)</code> will return the largest
     * key.</p>
     */
    public int keyAt(int index) {
        if (needsCompact) {
            compact();
        }

        // Only the array bounds are checked, not size.
        return keys[index];
    }

    /**
     * Adds a mapping from the specified key to the specified value,
     * replacing the previous mapping from the specified key if there
     * was one.
     */
    public void put(int key, E value) {
        int i = ArrayUtils.binarySearch(keys, size, key);

        if (i >= 0) {
            values[i] = value;
        } else {
            // On a miss the search result encodes the insertion point as ~index.
            i = ~i;

            // The slot at the insertion point is DELETED, so the new key fits there without
            // shifting: it sorts after keys[i-1] and before keys[i+1].
            if (i < size && values[i] == DELETED) {
                keys[i] = key;
                values[i] = value;
                return;
            }

            // Compaction moves entries, so the insertion point found earlier is stale after it.
            if (needsCompact && size >= keys.length) {
                compact();

                // Search again because indices may have changed.
                i = ~ArrayUtils.binarySearch(keys, size, key);
            }

            if (size >= keys.length) {
                int n = ArrayUtils.idealIntArraySize(size + 1);

                int[] nkeys = new int[n];
                Object[] nvalues = new Object[n];

                System.arraycopy(keys, 0, nkeys, 0, keys.length);
                System.arraycopy(values, 0, nvalues, 0, values.length);

                keys = nkeys;
                values = nvalues;
            }

            // This shifts the tail one slot right to open index i. For example, with size 5 and i
            // 2, the three entries at 2..4 move to 3..5.
            if (size - i != 0) {
                System.arraycopy(keys, i, keys, i + 1, size - i);
                System.arraycopy(values, i, values, i + 1, size - i);
            }

            keys[i] = key;
            values[i] = value;
            size++;
        }
    }

    /**
     * Returns the number of key-value mappings, compacting first if needed.
     * <code>size()-1</code> is the largest index that can be used with
     * {@link #keyAt} and {@link #valueAt}.
     */
    public int size() {
        if (needsCompact) {
            compact();
        }

        return size;
    }

    /**
     * Given an index in the range <code>0...size()-1</code>, returns
     * the value from the <code>index</code>th key-value mapping that this
     * SparseArray stores.
     *
     * <p>The values corresponding to indices in ascending order are guaranteed
     * to be associated with keys in ascending order, e.g.,
     * <code>valueAt(0)</code> will return the value associated with the
     * smallest key and <code>valueAt(size()-1)</code> will return the value
     * associated with the largest key.</p>
     */
    @SuppressWarnings("unchecked")
    public E valueAt(int index) {
        if (needsCompact) {
            compact();
        }

        return (E) values[index];
    }

    /**
     * This is a stable in-place pass. Live entries keep their relative order, so keys stay sorted.
     * For example, values [a, DELETED, b] with size 3 become [a, b, …] with size 2. Only slots an
     * entry moved out of are nulled.
     */
    private void compact() {
        int n = size;
        int[] keys = this.keys;
        Object[] values = this.values;

        int o = 0;
        for (int i = 0; i < n; i++) {
            Object val = values[i];

            if (val != DELETED) {
                if (i != o) {
                    keys[o] = keys[i];
                    values[o] = val;
                    values[i] = null;
                }

                o++;
            }
        }

        needsCompact = false;
        size = o;
    }

    @Override
    public String toString() {
        // Calling size() rather than reading the field compacts first, so the loop below sees only
        // live entries.
        if (size() <= 0) {
            return "{}";
        }

        // Reserving about 28 characters per entry is a sizing hint only; the builder grows as
        // needed.
        StringBuilder buffer = new StringBuilder(size * 28);
        buffer.append('{');
        for (int i=0; i<size; i++) {
            if (i > 0) {
                buffer.append(", ");
            }
            int key = keyAt(i);
            buffer.append(key);
            buffer.append('=');
            E value = valueAt(i);
            // A map that contains itself prints a placeholder instead of recursing into its own
            // toString().
            if (value != this) {
                buffer.append(value);
            } else {
                buffer.append("(this Map)");
            }
        }
        buffer.append('}');
        return buffer.toString();
    }


}
