/*
 * Single-method interface that receives a SupportSQLiteDatabase when a result is delivered.
 */
package app.callbacks;

import androidx.annotation.NonNull;

import androidx.sqlite.db.SupportSQLiteDatabase;

public interface ResultCallback {
   void onResult(@NonNull SupportSQLiteDatabase resultHolder);
}
