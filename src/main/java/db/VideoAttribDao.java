/*
 * Room operations on the vod_extends_attrib cache: insert or replace rows, find one by vid, delete
 * every row, or delete rows whose cacheTime is seven or more days old.
 */
package db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import entity.ApiResult;

@Dao
public interface VideoAttribDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long[] insert(ApiResult... users);

    @Query("delete from vod_extends_attrib where cacheTime <= strftime('%s', 'now','-7 days') ")
    public void deleteExpired();

    @Query("SELECT * FROM vod_extends_attrib where vid =:id")
    ApiResult findByVid(String id);

    @Query("DELETE FROM vod_extends_attrib")
    void deleteAll();

}
