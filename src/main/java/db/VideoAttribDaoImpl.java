/*
 * Implements VideoAttribDao over a RoomDatabase, caching a play URL and a cache time per video id.
 * Inserts use an insert-or-replace adapter, and both deletes reuse shared prepared statements that
 * are borrowed and released on each call. findByVid binds its id per call and maps at most one
 * row, and each write runs in its own transaction.
 */
package db;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

import entity.ApiResult;

import java.util.Collections;
import java.util.List;

public final class VideoAttribDaoImpl implements VideoAttribDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ApiResult> __insertionAdapterOfApiResult;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfDeleteExpired;

  public VideoAttribDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfApiResult = new EntityInsertionAdapter<ApiResult>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE deletes any existing row that conflicts on a unique or primary key and then
        // inserts the new one, so a conflicting row is overwritten rather than rejected.
        return "INSERT OR REPLACE INTO `vod_extends_attrib` (`playUrl`,`vid`,`cacheTime`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ApiResult value) {
        if (value.getPlayUrl() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getPlayUrl());
        }
        if (value.getVid() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getVid());
        }
        // The expiry delete compares cacheTime against strftime('%s', ...), which counts Unix
        // seconds, so cacheTime must be stored in seconds for expiry to work.
        stmt.bindLong(3, value.getCacheTime());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM vod_extends_attrib";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteExpired = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes rows cached at or before seven days ago: with now at 2000000 seconds the cutoff
        // is 2000000 - 604800 = 1395200, so a row at 1395200 is deleted and one at 1395201 stays.
        final String _query = "delete from vod_extends_attrib where cacheTime <= strftime('%s', 'now','-7 days') ";
        return _query;
      }
    };
  }

  @Override
  public long[] insert(final ApiResult... users) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // One transaction covers the whole array, so a failing row rolls back every row in the
      // batch.
      final long[] _result = __insertionAdapterOfApiResult.insertAndReturnIdsArray(users);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteExpired() {
    __db.assertNotSuspendingTransaction();
    // The statement is borrowed before the transaction and released in finally after it ends, so
    // the shared statement goes back for reuse even if the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteExpired.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteExpired.release(_stmt);
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public ApiResult findByVid(final String id) {
    final String _sql = "SELECT * FROM vod_extends_attrib where vid =?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id is bound as NULL, and vid = NULL is never true in SQL, so the lookup then finds no
    // row and returns null.
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfPlayUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "playUrl");
      final int _cursorIndexOfVid = CursorUtil.getColumnIndexOrThrow(_cursor, "vid");
      final int _cursorIndexOfCacheTime = CursorUtil.getColumnIndexOrThrow(_cursor, "cacheTime");
      final ApiResult _result;
      // Only the first matching row is mapped; when there is no row the method returns null rather
      // than an empty object.
      if (_cursor.moveToFirst()) {
        _result = new ApiResult();
        final String _tmpPlayUrl;
        if (_cursor.isNull(_cursorIndexOfPlayUrl)) {
          _tmpPlayUrl = null;
        } else {
          _tmpPlayUrl = _cursor.getString(_cursorIndexOfPlayUrl);
        }
        _result.setPlayUrl(_tmpPlayUrl);
        final String _tmpVid;
        if (_cursor.isNull(_cursorIndexOfVid)) {
          _tmpVid = null;
        } else {
          _tmpVid = _cursor.getString(_cursorIndexOfVid);
        }
        _result.setVid(_tmpVid);
        final long _tmpCacheTime;
        _tmpCacheTime = _cursor.getLong(_cursorIndexOfCacheTime);
        _result.setCacheTime(_tmpCacheTime);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
