/*
 * Room operations on the search_history table: insert records while skipping conflicts, delete by
 * a keyword list or entirely, and read the newest non-empty keywords, highest id first.
 */
package db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import entity.ItemRecord;

import java.util.List;

@Dao
public interface SearchHistoryDao {
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    long[] insert(ItemRecord... records);

    @Query("DELETE FROM search_history Where keywords in (:keywords)")
    public void deleteByKeywords(String... keywords);
    @Query("SELECT * FROM search_history Where keywords != '' Order by id desc limit :limit")
    public List<ItemRecord> get(int limit);

    @Query("DELETE FROM search_history")
    void deleteAll();
}
