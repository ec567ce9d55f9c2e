/*
 * Declares the Room database over four entity tables at schema version 1 and hands out one shared
 * instance: getInstance builds it on the first call, from the application context and under the
 * file name "app_m_db", and returns that same object afterwards, while AppDataBase_Impl supplies
 * the two DAO getters.
 */
package cn.melrenia.qjm.database;

import androidx.room.Database;

import cn.melrenia.qjm.AppContext;

import db.SearchHistoryDao;
import db.VideoAttribDao;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import entity.ApiResult;
import entity.ItemRecord;
import entity.PictureAttr;
import entity.VisitHistory;

@Database(entities = {VisitHistory.class, PictureAttr.class, ItemRecord.class, ApiResult.class}, version = 1, exportSchema = false)
public abstract class AppDataBase extends RoomDatabase {
    private static AppDataBase instance;
    public abstract VideoAttribDao getPrimaryDao();
    public abstract SearchHistoryDao getSecondaryDao();
    public static AppDataBase getInstance() {
        if (instance == null) {
            instance = Room.databaseBuilder(AppContext.getInstance(),AppDataBase.class,"app_m_db")
                    .build();
        }
        return instance;
    }
}
