/*
 * Room data access interface that declares no database operations.
 */
package db;

import androidx.room.Dao;

@Dao
public interface ReservedDao {
}
