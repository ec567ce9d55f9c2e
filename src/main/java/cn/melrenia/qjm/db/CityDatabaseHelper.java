/*
 * Opens the private city.db and makes sure the city_bus table exists. When the count query finds
 * rows, the database is returned at once. Otherwise the asset is read line by line inside one
 * transaction, each name and spelling pair is inserted, and the filled database is returned.
 */
package cn.melrenia.qjm.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * The city list of the city chooser: a local database with the table city_bus(cityname, py),
 * filled on first use from the asset city_bus.csv (one "cityname,py" line per city).
 */
public class CityDatabaseHelper {

    private static final String DATABASE_NAME = "city.db";
    private static final String ASSET_NAME = "city_bus.csv";

    public SQLiteDatabase getDatabase(Context context) {
        SQLiteDatabase database = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        database.execSQL("create table if not exists city_bus (cityname text, py text)");
        // The row count decides whether to import, so the asset is read only while the table is
        // empty. A failed import commits nothing, and the next call tries again.
        Cursor cursor = database.rawQuery("select count(*) from city_bus", null);
        try {
            if (cursor.moveToFirst() && cursor.getInt(0) > 0) {
                return database;
            }
        } finally {
            cursor.close();
        }
        // A single transaction around all inserts writes the rows in one commit instead of one
        // commit per insert.
        database.beginTransaction();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                context.getAssets().open(ASSET_NAME), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // A line such as " Beijing , beijing " splits into two fields that are trimmed
                // before insert. Lines with fewer than two fields, such as a blank line, are
                // skipped, and any fields after the second are dropped.
                String[] fields = line.trim().split(",");
                if (fields.length < 2) {
                    continue;
                }
                ContentValues values = new ContentValues();
                values.put("cityname", fields[0].trim());
                values.put("py", fields[1].trim());
                database.insert("city_bus", null, values);
            }
            database.setTransactionSuccessful();
        } catch (IOException e) {
            // An IOException from opening or reading the asset is rethrown unchecked.
            // setTransactionSuccessful was not reached, so endTransaction rolls back any rows
            // already inserted.
            throw new IllegalStateException("城市列表读取失败: " + e.getMessage(), e);
        } finally {
            database.endTransaction();
        }
        return database;
    }
}
