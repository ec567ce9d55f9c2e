/*
 * Implements SearchHistoryDao over a RoomDatabase, with each write in its own transaction. Inserts
 * go through a prepared insertion adapter, and delete-all borrows and returns a shared prepared
 * statement on each call. The keyword delete and the limited read build and bind their statements
 * per call, and rows are mapped to ItemRecord by column name.
 */
package db;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

import entity.ItemRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class SearchHistoryDaoImpl implements SearchHistoryDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ItemRecord> __insertionAdapterOfItemRecord;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public SearchHistoryDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfItemRecord = new EntityInsertionAdapter<ItemRecord>(__db) {
      @Override
      public String createQuery() {
        // An id of 0 is sent as NULL through nullif, letting SQLite assign the next rowid; OR
        // IGNORE skips rows that hit a constraint instead of failing the batch.
        return "INSERT OR IGNORE INTO `search_history` (`keywords`,`id`) VALUES (?,nullif(?, 0))";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ItemRecord value) {
        // Null keywords are bound as SQL NULL rather than an empty string; such rows are later
        // excluded by the read query's keywords != '' filter, since a comparison with NULL is not
        // true.
        if (value.getKeywords() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getKeywords());
        }
        stmt.bindLong(2, value.getId());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM search_history";
        return _query;
      }
    };
  }

  @Override
  public long[] insert(final ItemRecord... records) {
    __db.assertNotSuspendingTransaction();
    // One transaction wraps the whole array, so the batch is atomic: if any insert throws,
    // endTransaction runs without setTransactionSuccessful and every row is rolled back.
    __db.beginTransaction();
    try {
      final long[] _result = __insertionAdapterOfItemRecord.insertAndReturnIdsArray(records);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteByKeywords(final String... keywords) {
    __db.assertNotSuspendingTransaction();
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM search_history Where keywords in (");
    final int _inputSize = keywords.length;
    // One placeholder is appended per keyword, so three keywords give in (?,?,?) and are bound to
    // indexes 1 to 3 below; a null array fails earlier, on length.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (String _item : keywords) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is borrowed here and released in finally after the transaction ends, so
    // it is returned even when the delete throws.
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
  public List<ItemRecord> get(final int limit) {
    final String _sql = "SELECT * FROM search_history Where keywords != '' Order by id desc limit ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The limit is bound as a parameter rather than concatenated; rows come back ordered by id
    // descending, newest first.
    _statement.bindLong(_argIndex, limit);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up by name once before the loop, and the lookup throws if a
      // column is absent.
      final int _cursorIndexOfKeywords = CursorUtil.getColumnIndexOrThrow(_cursor, "keywords");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final List<ItemRecord> _result = new ArrayList<ItemRecord>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ItemRecord _item;
        _item = new ItemRecord();
        final String _tmpKeywords;
        if (_cursor.isNull(_cursorIndexOfKeywords)) {
          _tmpKeywords = null;
        } else {
          _tmpKeywords = _cursor.getString(_cursorIndexOfKeywords);
        }
        _item.setKeywords(_tmpKeywords);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        _result.add(_item);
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
