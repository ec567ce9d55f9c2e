/*
 * A ResourceStore that keeps nothing: put drops the entry, get always returns null and release has
 * no work.
 */
package store;

import entry.StoreEntry;

public class NoOpResourceStore implements ResourceStore {
    @Override
    public void put(String key, StoreEntry value) {
    }

    @Override
    public StoreEntry get(String key) {
        return null;
    }

    @Override
    public void release() {
    }
}
