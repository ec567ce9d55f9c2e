/*
 * The concrete AppDataBase. It supplies the open helper that creates, drops and validates the four
 * tables, the invalidation tracker that watches them, and DAO objects built on first use. When the
 * file is opened, RoomOpenHelper compares the identity hash stored in room_master_table with the
 * one passed here, calls createAllTables for a new file, and runs onValidateSchema. That method
 * rebuilds the expected layout column by column and fails with an Expected/Found message on any
 * difference. Table names, column definitions, the index and the hash strings must therefore stay
 * in step across createAllTables, dropAllTables, onValidateSchema, createInvalidationTracker and
 * clearAllTables.
 */
package cn.melrenia.qjm.database;

import androidx.annotation.NonNull;
import androidx.room.util.TableInfo;

import db.LegacyDao;
import db.LegacyDaoImpl;
import db.ReservedDao;
import db.ReservedDaoImpl;
import db.SearchHistoryDao;
import db.SearchHistoryDaoImpl;
import db.VideoAttribDao;
import db.VideoAttribDaoImpl;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;

import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;

import androidx.room.util.DBUtil;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDataBase_Impl extends AppDataBase {
  // volatile so that the unlocked read in getSecondaryDao sees a fully built DAO published by
  // another thread.
  private volatile SearchHistoryDao _secondaryDao;

  // Same double-checked publication as _secondaryDao, used by getPrimaryDao.
  private volatile VideoAttribDao _primaryDao;

  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // Delegate(1) carries schema version 1, matching version = 1 on AppDataBase.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase _db) {
        // Runs for a new database file. visitTime takes the column default when an insert omits
        // it, and each AUTOINCREMENT id key keeps SQLite from reusing the id of a deleted row.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `visit_history` (`url` TEXT NOT NULL, `visitTime` INTEGER NOT NULL DEFAULT CURRENT_TIMESTAMP, `title` TEXT, `visitSeconds` INTEGER NOT NULL, `isToasted` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `pictures_attr` (`uri` TEXT NOT NULL, `width` INTEGER NOT NULL, `height` INTEGER NOT NULL, PRIMARY KEY(`uri`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `search_history` (`keywords` TEXT NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `vod_extends_attrib` (`playUrl` TEXT, `vid` TEXT NOT NULL, `cacheTime` INTEGER NOT NULL, PRIMARY KEY(`vid`))");
        // onValidateSchema also expects this index, so dropping or renaming it here makes
        // validation fail.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_vod_extends_attrib_cacheTime` ON `vod_extends_attrib` (`cacheTime`)");
        // room_master_table holds a single row, id 42, whose identity_hash must equal the first
        // hash passed to RoomOpenHelper below; otherwise the open fails the integrity check.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '6c60b4271f233a46cbb2a7b795409b19')");
      }

      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase _db) {
        // Used for destructive migration. Once the tables are gone, each registered callback is
        // told through onDestructiveMigration, in registration order.
        _db.execSQL("DROP TABLE IF EXISTS `visit_history`");
        _db.execSQL("DROP TABLE IF EXISTS `pictures_attr`");
        _db.execSQL("DROP TABLE IF EXISTS `search_history`");
        _db.execSQL("DROP TABLE IF EXISTS `vod_extends_attrib`");
        if (AppDataBase_Impl.this.mCallbacks != null) {
          final int _size = AppDataBase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            AppDataBase_Impl.this.mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase _db) {
        if (AppDataBase_Impl.this.mCallbacks != null) {
          final int _size = AppDataBase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            AppDataBase_Impl.this.mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase _db) {
        // mDatabase is set and invalidation tracking is initialised before any registered
        // callback's onOpen runs.
        AppDataBase_Impl.this.mDatabase = _db;
        AppDataBase_Impl.this.internalInitInvalidationTracker(_db);
        if (AppDataBase_Impl.this.mCallbacks != null) {
          final int _size = AppDataBase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            AppDataBase_Impl.this.mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase _db) {
        // Removes any full-text-search sync triggers before migration steps touch the tables.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull final SupportSQLiteDatabase _db) {
        // Each expected Column gives the name, SQL type, NOT NULL flag, primary-key position (0
        // for none) and default value. TableInfo.read fetches the same facts from the live file,
        // and equals compares the two.
        final HashMap<String, TableInfo.Column> _columnsVisitHistory = new HashMap<String, TableInfo.Column>(6);
        _columnsVisitHistory.put("url", new TableInfo.Column("url", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVisitHistory.put("visitTime", new TableInfo.Column("visitTime", "INTEGER", true, 0, "CURRENT_TIMESTAMP", TableInfo.CREATED_FROM_ENTITY));
        _columnsVisitHistory.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVisitHistory.put("visitSeconds", new TableInfo.Column("visitSeconds", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVisitHistory.put("isToasted", new TableInfo.Column("isToasted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVisitHistory.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysVisitHistory = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesVisitHistory = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoVisitHistory = new TableInfo("visit_history", _columnsVisitHistory, _foreignKeysVisitHistory, _indicesVisitHistory);
        final TableInfo _existingVisitHistory = TableInfo.read(_db, "visit_history");
        // Tables are checked in order and the first mismatch returns a failure; later tables are
        // not examined.
        if (!_infoVisitHistory.equals(_existingVisitHistory)) {
          return new RoomOpenHelper.ValidationResult(false, "visit_history(cn.melrenia.qjm.database.table.VisitHistory).\n"
                  + " Expected:\n" + _infoVisitHistory + "\n"
                  + " Found:\n" + _existingVisitHistory);
        }
        final HashMap<String, TableInfo.Column> _columnsPicturesAttr = new HashMap<String, TableInfo.Column>(3);
        _columnsPicturesAttr.put("uri", new TableInfo.Column("uri", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPicturesAttr.put("width", new TableInfo.Column("width", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPicturesAttr.put("height", new TableInfo.Column("height", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPicturesAttr = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPicturesAttr = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPicturesAttr = new TableInfo("pictures_attr", _columnsPicturesAttr, _foreignKeysPicturesAttr, _indicesPicturesAttr);
        final TableInfo _existingPicturesAttr = TableInfo.read(_db, "pictures_attr");
        if (!_infoPicturesAttr.equals(_existingPicturesAttr)) {
          return new RoomOpenHelper.ValidationResult(false, "pictures_attr(cn.melrenia.qjm.database.table.PictureAttr).\n"
                  + " Expected:\n" + _infoPicturesAttr + "\n"
                  + " Found:\n" + _existingPicturesAttr);
        }
        final HashMap<String, TableInfo.Column> _columnsSearchHistory = new HashMap<String, TableInfo.Column>(2);
        _columnsSearchHistory.put("keywords", new TableInfo.Column("keywords", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSearchHistory.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSearchHistory = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSearchHistory = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSearchHistory = new TableInfo("search_history", _columnsSearchHistory, _foreignKeysSearchHistory, _indicesSearchHistory);
        final TableInfo _existingSearchHistory = TableInfo.read(_db, "search_history");
        if (!_infoSearchHistory.equals(_existingSearchHistory)) {
          return new RoomOpenHelper.ValidationResult(false, "search_history(cn.melrenia.qjm.database.table.SearchHistory).\n"
                  + " Expected:\n" + _infoSearchHistory + "\n"
                  + " Found:\n" + _existingSearchHistory);
        }
        final HashMap<String, TableInfo.Column> _columnsVodExtendsAttrib = new HashMap<String, TableInfo.Column>(3);
        _columnsVodExtendsAttrib.put("playUrl", new TableInfo.Column("playUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVodExtendsAttrib.put("vid", new TableInfo.Column("vid", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVodExtendsAttrib.put("cacheTime", new TableInfo.Column("cacheTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysVodExtendsAttrib = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesVodExtendsAttrib = new HashSet<TableInfo.Index>(1);
        // Expected non-unique ascending index on cacheTime, matching the CREATE INDEX in
        // createAllTables.
        _indicesVodExtendsAttrib.add(new TableInfo.Index("index_vod_extends_attrib_cacheTime", false, Arrays.asList("cacheTime"), Arrays.asList("ASC")));
        final TableInfo _infoVodExtendsAttrib = new TableInfo("vod_extends_attrib", _columnsVodExtendsAttrib, _foreignKeysVodExtendsAttrib, _indicesVodExtendsAttrib);
        final TableInfo _existingVodExtendsAttrib = TableInfo.read(_db, "vod_extends_attrib");
        if (!_infoVodExtendsAttrib.equals(_existingVodExtendsAttrib)) {
          return new RoomOpenHelper.ValidationResult(false, "vod_extends_attrib(cn.melrenia.qjm.database.table.MediaPlayUrls).\n"
                  + " Expected:\n" + _infoVodExtendsAttrib + "\n"
                  + " Found:\n" + _existingVodExtendsAttrib);
        }
        // Reached only when all four tables matched.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "6c60b4271f233a46cbb2a7b795409b19", "34ecb28e6d6debd51e53c9e522c32642");
    // The helper gets the configured file name and the RoomOpenHelper callback, so every create,
    // open or upgrade of that file passes through the Delegate above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
        .name(config.name)
        .callback(_openCallback)
        .build();
    // config.sqliteOpenHelperFactory picks the concrete SQLite implementation; this method only
    // assembles its configuration.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    // No shadow tables and no views, so only the four real tables listed are tracked.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "visit_history","pictures_attr","search_history","vod_extends_attrib");
  }

  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Maps each DAO interface to the type converter classes its implementation reports through
    // getRequiredConverters.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(ReservedDao.class, ReservedDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(LegacyDao.class, LegacyDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(SearchHistoryDao.class, SearchHistoryDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(VideoAttribDao.class, VideoAttribDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // Empty set: together with the empty list from getAutoMigrations, no automatic migration is
    // declared.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    // Arrays.asList with no arguments yields an empty fixed-size list.
    return Arrays.asList();
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, because the work below blocks on disk writes.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The four DELETEs commit together or not at all.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `visit_history`");
      _db.execSQL("DELETE FROM `pictures_attr`");
      _db.execSQL("DELETE FROM `search_history`");
      _db.execSQL("DELETE FROM `vod_extends_attrib`");
      super.setTransactionSuccessful();
    } finally {
      // The finally block runs even if a DELETE fails. It ends the transaction, which rolls back
      // unless setTransactionSuccessful was reached, then forces a full WAL checkpoint so the
      // changes reach the main file.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite rejects VACUUM inside a transaction, so it runs only when no outer transaction is
      // still open; it then rebuilds the file to reclaim the freed space.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public VideoAttribDao getPrimaryDao() {
    // Fast path without locking once the DAO exists.
    if (_primaryDao != null) {
      return _primaryDao;
    } else {
      // The second null check under the lock stops two threads that both saw null from building
      // two DAOs; both getters lock on this same instance.
      synchronized(this) {
        if(_primaryDao == null) {
          _primaryDao = new VideoAttribDaoImpl(this);
        }
        return _primaryDao;
      }
    }
  }

  @Override
  public SearchHistoryDao getSecondaryDao() {
    if (_secondaryDao != null) {
      return _secondaryDao;
    } else {
      synchronized(this) {
        if(_secondaryDao == null) {
          _secondaryDao = new SearchHistoryDaoImpl(this);
        }
        return _secondaryDao;
      }
    }
  }
}
