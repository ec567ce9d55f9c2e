/*
 * An insertion-ordered map kept as a doubly linked list with linear key lookup, which lets callers
 * remove entries while iterating. Every iterator it hands out is recorded, and remove tells each
 * recorded iterator about the entry before unlinking it, so the iterator can step off that entry
 * while its links are still intact. putIfAbsent appends new keys at the tail, and existing keys
 * keep their first value. The ascending and descending iterators stop at the boundary entry
 * captured when they were made, while iteratorWithAdditions reads links live and also sees later
 * additions.
 */
package util.collect;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 类似LinkedHashMap的容器，不使用hash，按key在链表中顺序查找entry。
 * 所有创建的iterator都会被记录，remove时会通知它们，
 * 这样支持遍历过程中任意修改而不发生异常。
 * @param <K> the type of key
 * @param <V> the type of value
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
public class SafeIterableMap<K, V> implements Iterable<Map.Entry<K, V>> {

    /**
     * head and tail are both null exactly when the map is empty.
     */
    Entry<K, V> head;
    private Entry<K, V> tail;
    //所有holder的列表
    private WeakHashMap<SupportRemove<K, V>, Boolean> iterators = new WeakHashMap<>();
    /**
     * Kept in step by pushNewest and remove, so size() runs in constant time while lookups walk
     * the list.
     */
    private int size = 0;

    /**
     * Walks from head comparing keys with equals, so lookup cost grows with the entry count;
     * returns null when no key matches.
     */
    protected Entry<K, V> find(K k) {
        Entry<K, V> v = head;
        while (v != null && !v.key.equals(k)) {
            v = v.next;
        }
        return v;
    }

    /**
     * 返回一个在遍历中也能看到新增元素的iterator
     */
    public SafeIterableMap<K, V>.ForwardIterator iteratorWithAdditions() {
        ForwardIterator it = new ForwardIterator();
        // Registered as a weak key, so an iterator the caller drops can be collected and stops
        // receiving removal notices.
        iterators.put(it, false);
        return it;
    }

    public Map.Entry<K, V> eldest() {
        return head;
    }

    public Map.Entry<K, V> newest() {
        return tail;
    }

    /**
     * 返回从尾到头遍历的iterator
     */
    public Iterator<Map.Entry<K, V>> descendingIterator() {
        DescendingIterator<K, V> iterator = new DescendingIterator<>(tail, head);
        iterators.put(iterator, false);
        return iterator;
    }

    /**
     * 返回一个id为key，value值为value的Entry
     */
    protected Entry<K, V> pushNewest(@NonNull K key, @NonNull V value) {
        Entry<K, V> entry = new Entry<>(key, value);
        size++;
        if (tail == null) {
            head = entry;
            tail = entry;
            return entry;
        }

        tail.next = entry;
        entry.prev = tail;
        tail = entry;
        return entry;
    }

    /**
     * 判断相等,只需要判断size以及链表中每个元素
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof SafeIterableMap)) {
            return false;
        }
        SafeIterableMap map = (SafeIterableMap) obj;
        if (size() != map.size()) {
            return false;
        }
        // Entries are compared pairwise in list order, so two maps holding the same pairs inserted
        // in different orders are unequal.
        Iterator<Map.Entry<K, V>> iterator1 = iterator();
        Iterator iterator2 = map.iterator();
        while ((iterator1.hasNext() && iterator2.hasNext())) {
            Map.Entry<K, V> next1 = iterator1.next();
            Object next2 = iterator2.next();
            if ((next1 == null && next2 != null) || (next1 != null && !next1.equals(next2))) {
                return false;
            }
        }
        return !iterator1.hasNext() && !iterator2.hasNext();
    }

    /**
     * 增加元素，如果已存在key就返回，否则加到最后
     */
    public V putIfAbsent(@NonNull K key, @NonNull V v) {
        Entry<K, V> entry = find(key);
        if (entry != null) {
            // An existing key keeps its stored value: the new value is ignored and the old one is
            // returned. A null return means the pair was added.
            return entry.value;
        }
        pushNewest(key, v);
        return null;
    }

    /**
     * 移除元素
     */
    public V remove(@NonNull K key) {
        Entry<K, V> toRemove = find(key);
        if (toRemove == null) {
            return null;
        }
        size--;
        // Notifying before unlinking lets iterators still follow the removed entry's prev and next
        // links to step past it.
        if (!iterators.isEmpty()) {
            //通知所有holder该元素被移除
            for (SupportRemove<K, V> iter : iterators.keySet()) {
                iter.supportRemove(toRemove);
            }
        }

        //从链表中释放
        if (toRemove.prev != null) {
            toRemove.prev.next = toRemove.next;
        } else {
            head = toRemove.next;
        }

        if (toRemove.next != null) {
            toRemove.next.prev = toRemove.prev;
        } else {
            tail = toRemove.prev;
        }
        toRemove.next = null;
        toRemove.prev = null;
        return toRemove.value;
    }

    @Override
    public int hashCode() {
        int h = 0;
        // Sums key.hashCode() ^ value.hashCode() over all entries, so maps that equals treats as
        // equal hash alike.
        for (Map.Entry<K, V> entry : this) {
            h += entry.hashCode();
        }
        return h;
    }

    @NonNull
    @Override
    public Iterator<Map.Entry<K, V>> iterator() {
        AscendingIterator<K, V> iterator = new AscendingIterator<>(head, tail);
        iterators.put(iterator, false);
        return iterator;
    }

    /**
     * 返回Map中元素个数
     */
    public int size() {
        return size;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        Iterator<Map.Entry<K, V>> it = iterator();
        while (it.hasNext()) {
            builder.append(it.next().toString());
            if (it.hasNext()) {
                builder.append(", ");
            }
        }
        builder.append("]");
        return builder.toString();
    }

    //holder接口，元素被移除时通知holder调整遍历位置
    interface SupportRemove<K, V> {
        void supportRemove(@NonNull Entry<K, V> entry);
    }

    /**
     * 元素类型，只有下个指针和上个指针
     * @param <K>
     * @param <V>
     */
    static class Entry<K, V> implements Map.Entry<K, V> {
        @NonNull
        final K key;
        @NonNull
        final V value;
        Entry<K, V> next;
        Entry<K, V> prev;

        Entry(@NonNull K key, @NonNull V value) {
            this.key = key;
            this.value = value;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof Entry)) {
                return false;
            }
            Entry entry = (Entry) obj;
            return  !key.equals(entry.key) || !value.equals(entry.value) ? false : true;
        }

        @NonNull
        @Override
        public K getKey() {
            return key;
        }

        @NonNull
        @Override
        public V getValue() {
            return value;
        }

        @Override
        public int hashCode() {
            return key.hashCode() ^ value.hashCode();
        }

        @Override
        public V setValue(V v) {
            // Values are fixed at construction; changing one means removing the key and putting it
            // again.
            throw new UnsupportedOperationException("An entry modification is not supported");
        }

        @Override
        public String toString() {
            return key + "=" + value;
        }
    }

    /**
     * 支持在遍历中看到新增元素的iterator实现
     */
    private class ForwardIterator implements Iterator<Map.Entry<K, V>>, SupportRemove<K, V> {
        private Entry<K, V> cursor; //当前元素
        private boolean beforeFirst = true; //即刚开始位置

        ForwardIterator() {
        }

        @Override
        public void supportRemove(@NonNull Entry<K, V> entry) {
            // If the cursor entry is removed, the cursor steps back to its predecessor. Removing
            // the first entry returns the iterator to before the start, so the next next() reads
            // the new head.
            if (entry == cursor) {
                cursor = cursor.prev;
                beforeFirst = cursor == null;
            }
        }

        /**
         * 返回下一个元素，如果开始的话就从头开始，否则返回cursor的下一个，如果为空返回null
         */
        @Override
        public Map.Entry<K, V> next() {
            if (beforeFirst) {
                beforeFirst = false;
                cursor = head;
            } else {
                // Reads cursor.next at call time, so an entry appended after this iterator was
                // made is still returned. When nothing follows, it returns null rather than
                // throwing.
                cursor = cursor != null ? cursor.next : null;
            }
            return cursor;
        }

        /**
         * 如果是开始位置，看head是否为空来判断，否则看cursor的next是否为空
         */
        @Override
        public boolean hasNext() {
            if (beforeFirst) {
                return head != null;
            }
            return cursor != null && cursor.next != null;
        }
    }

    private static abstract class SafeIterator<K, V> implements Iterator<Map.Entry<K, V>>,
            SupportRemove<K, V> {
        Entry<K, V> start;
        Entry<K, V> nextNode;

        SafeIterator(Entry<K, V> start, Entry<K, V> nextNode) {
            // start receives the second argument, the boundary entry where iteration stops, and
            // nextNode receives the first, the entry returned first. AscendingIterator(head, tail)
            // therefore begins at head and stops after tail.
            this.start = nextNode;
            this.nextNode = start;
        }

        abstract Entry<K, V> forward(Entry<K, V> entry);

        abstract Entry<K, V> backward(Entry<K, V> entry);

        /**
         * 找到下一个元素，返回给next使用
         */
        private Entry<K, V> findNext() {
            Entry<K, V> currentStart = nextNode;
            Entry<K, V> end = start;
            // Iteration ends once nextNode reaches the boundary or the boundary is null; otherwise
            // backward steps one entry in this iterator's direction.
            if (currentStart != end && end != null) {
                return backward(currentStart);
            }
            return null;
        }

        /**
         * 元素被移除时调整遍历位置
         */
        @Override
        public void supportRemove(@NonNull Entry<K, V> entry) {
            // When the removed entry is both the next one and the boundary, nothing is left to
            // visit, so both are cleared.
            if (start == entry && entry == nextNode) {
                nextNode = null;
                start = null;
            }

            if (start == entry) {
                // A removed boundary moves one step back toward the start, for example to tail's
                // prev in an ascending iterator, so the range still ends at a live entry.
                start = forward(start);
            }

            if (nextNode == entry) {
                // A removed next entry is replaced by its successor in the iteration direction,
                // found through its still-intact links.
                nextNode = findNext();
            }
        }

        @Override
        public boolean hasNext() {
            return nextNode != null;
        }

        @Override
        public Map.Entry<K, V> next() {
            Entry<K, V> result = nextNode;
            nextNode = findNext();
            return result;
        }
    }

    static class AscendingIterator<K, V> extends SafeIterator<K, V> {

        AscendingIterator(Entry<K, V> start, Entry<K, V> expand) {
            super(start, expand);
        }

        @Override
        Entry<K, V> forward(Entry<K, V> entry) {
            // For ascending order, forward steps to prev and backward steps to next. SafeIterator
            // advances with backward and pulls the boundary back with forward.
            return entry.prev;
        }

        @Override
        Entry<K, V> backward(Entry<K, V> entry) {
            return entry.next;
        }
    }

    private static class DescendingIterator<K, V> extends SafeIterator<K, V> {

        DescendingIterator(Entry<K, V> start, Entry<K, V> expand) {
            super(start, expand);
        }

        @Override
        Entry<K, V> forward(Entry<K, V> entry) {
            // Mirror of AscendingIterator: advancing goes to prev, and a removed boundary moves to
            // next.
            return entry.next;
        }

        @Override
        Entry<K, V> backward(Entry<K, V> entry) {
            return entry.prev;
        }
    }

}
