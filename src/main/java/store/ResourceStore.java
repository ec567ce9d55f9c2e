/*
 * Contract for storing StoreEntry values under String keys, plus a release method.
 */
package store;

import entry.StoreEntry;

public interface ResourceStore {
    void put(String key, StoreEntry value);
    StoreEntry get(String key);
    void release();
}
