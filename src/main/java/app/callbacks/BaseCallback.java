/*
 * Abstract callback that carries a group id and a rank; subclasses implement dispatch to act on an
 * open SupportSQLiteDatabase.
 */
package app.callbacks;

import androidx.annotation.NonNull;

import androidx.sqlite.db.SupportSQLiteDatabase;

public abstract class BaseCallback{
    public final int rank;
    public final int groupId;

    public BaseCallback(int groupId, int rank) {
        this.groupId = groupId;
        this.rank = rank;
    }

    public abstract void dispatch(@NonNull SupportSQLiteDatabase resultHolder);
}
