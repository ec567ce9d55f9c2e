package entity;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * The size of a picture by its uri, in the table pictures_attr.
 */
@Entity(tableName = "pictures_attr")
public class PictureAttr {
    /**
     * One row per uri; storing the same uri again addresses the same row.
     */
    @PrimaryKey
    @NonNull
    public String uri = "";
    public int width;
    public int height;
}
