/*
 * Room entity for one page visit, keyed by a generated id, so the same url can appear in several
 * rows.
 */
package entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A visited page, in the table visit_history.
 */
@Entity(tableName = "visit_history")
public class VisitHistory {
    @NonNull
    public String url = "";
    @ColumnInfo(defaultValue = "CURRENT_TIMESTAMP")
    public long visitTime;
    public String title;
    public long visitSeconds;
    public boolean isToasted;
    @PrimaryKey(autoGenerate = true)
    public long id;
}
