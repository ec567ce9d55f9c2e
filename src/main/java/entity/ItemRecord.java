/*
 * Room entity for one search keyword. The id stays zero on a new record, so Room assigns the next
 * autoincrement value on insert.
 */
package entity;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A searched keyword, in the table search_history; the newest has the highest id.
 */
@Entity(tableName = "search_history")
public class ItemRecord {
    @NonNull
    private String keywords = "";
    @PrimaryKey(autoGenerate = true)
    private long id;

    public ItemRecord() {
    }

    /**
     * Builds a record ready to insert, with only the keyword filled in.
     */
    public ItemRecord(@NonNull String keywords) {
        this.keywords = keywords;
    }

    @NonNull
    public String getKeywords() {
        return keywords;
    }

    public void setKeywords(@NonNull String keywords) {
        this.keywords = keywords;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
