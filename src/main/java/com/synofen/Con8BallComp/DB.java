/*
 * Keeps local app state in a SQLite database with two tables: notic holds ids already shown, and
 * user holds profile fields and flags. Getters read only the first user row. Every setter except
 * SetDate updates all user rows when a registered row exists and inserts a new row otherwise.
 * SetIsReged() must therefore run before the other setters for their values to land in one row.
 * Before that, each setter inserts a separate row.
 */
package com.synofen.Con8BallComp;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DB extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "notic.db";
    /**
     * Overwritten by each DB constructed, so it holds the Context of the latest instance.
     */
    public static Context context;

    public DB(Context context) {
        // Schema version 1; onUpgrade runs only when this number is raised.
        super(context, DATABASE_NAME, null, 1);
        DB.context = context;
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS lets onUpgrade rerun this without failing on tables that already exist.
        db.execSQL("CREATE TABLE IF NOT EXISTS notic" +
                " (ID INTEGER PRIMARY KEY AUTOINCREMENT, noticId VARCHAR);");
        // The flag columns have text affinity, so the integer 1 in the isReged() and
        // AlardyCommented() where clauses is compared as text and matches the "1" the setters
        // store.
        db.execSQL("CREATE TABLE IF NOT EXISTS user" +
                " (ID INTEGER PRIMARY KEY AUTOINCREMENT, username VARCHAR, email VARCHAR, state VARCHAR, date VARCHAR,IsReg VARCHAR DEFAULT 0,IsCommented VARCHAR DEFAULT 0,CompId VARCHAR DEFAULT 0);");

    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only missing tables are created; existing tables keep their columns unchanged.
        onCreate(db);
    }
    /**
     * True when at least one notic row has this id, and duplicates from addid count the same.
     */
    public boolean isShowed(String id) {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "select * from notic WHERE noticId = ?";
        Cursor res = db.rawQuery(query , new String[] {id});
        int count = res.getCount();
        res.close();
        if (count > 0 ) {
            return true;
        } else {
            return false;
        }
    }
    public void SetDate(String date) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put("date", date);
        // A user row may exist with no date yet, in which case GetDate() returns null
        if(!"".equals(GetDate())) {
            // The where clause "1" is always true, so every row in user receives the value.
            db.update("user",contentValues,"1",null);
        } else {
            db.insert("user",null,contentValues);
        }

    }
    public boolean CompId(String CompIdStr) {
        // A NULL comparison never matches a row
        if (CompIdStr == null) {
            return false;
        }
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "select * from user  WHERE CompId = ?";
        Cursor res = db.rawQuery(query , new String[] {CompIdStr});

        int count = res.getCount();
        res.close();
        if (count > 0 ) {
            return true;
        } else {
            return false;
        }
    }
    public void SetCompId(String CompIdStr) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put("CompId", CompIdStr);
        // Before registration isReged() is false, so this inserts a new row holding only CompId,
        // with IsReg and IsCommented at their default 0.
        if(isReged()) {
            db.update("user",contentValues,"1",null);
        } else {
            db.insert("user",null,contentValues);
        }

    }
    public String GetDate() {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "select * from user";
        Cursor res = db.rawQuery(query , null);
        // "" is returned only when the table has no row, which SetDate uses to choose insert.
        String value = "";

        if (res.getCount() > 0 ) {
            res.moveToFirst();
            // Only the first row is read; the value is null if that row's date was never set.
            value = res.getString(res.getColumnIndex("date"));
        }
        res.close();

        return value;
    }
    public boolean isReged() {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "select * from user  WHERE IsReg = 1";
        Cursor res = db.rawQuery(query , null);
        int count = res.getCount();
        res.close();
        if (count > 0 ) {
            return true;
        } else {
            return false;
        }
    }
    public void addid(String id) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put("noticId", id);
        // No uniqueness check, so the same id can be stored more than once.
        db.insert("notic",null,contentValues);
    }


    public void SetIsReged() {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put("IsReg", "1");
        if(isReged()) {
            db.update("user",contentValues,"1",null);
        } else {
            db.insert("user",null,contentValues);
        }
    }
    public void SetUnReged() {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put("IsReg", "0");
        // When IsReg is already 0, isReged() is false, so a repeat call inserts another row rather
        // than updating.
        if(isReged()) {
            db.update("user",contentValues,"1",null);
        } else {
            db.insert("user",null,contentValues);
        }
    }
    public String GetUserName() {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "select * from user";
        Cursor res = db.rawQuery(query , null);
        String value = "";

        if (res.getCount() > 0 ) {
            res.moveToFirst();
            // Same first-row rule as GetDate: null if the row exists but username was never set.
            value = res.getString(res.getColumnIndex("username"));
        }
        res.close();

        return value;
    }
    public void SetUserName(String username) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put("username", username);
        if(isReged()) {
            db.update("user",contentValues,"1",null);
        } else {
            db.insert("user",null,contentValues);
        }
    }
    public boolean AlardyCommented() {
        SQLiteDatabase db = this.getReadableDatabase();
        // Counts rows whose IsCommented is "1" and reports true for one or more.
        String query = "select * from user  WHERE IsCommented = 1";
        Cursor res = db.rawQuery(query , null);
        int count = res.getCount();
        res.close();
        if (count > 0 ) {
            return true;
        } else {
            return false;
        }
    }
    public void SetAlardyCommented() {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put("IsCommented", "1");
        // The update-or-insert choice depends on IsReg, not on IsCommented.
        if(isReged()) {
            db.update("user",contentValues,"1",null);
        } else {
            db.insert("user",null,contentValues);
        }
    }
    public void SetEmail(String email) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put("email", email);
        if(isReged()) {
            db.update("user",contentValues,"1",null);
        } else {
            db.insert("user",null,contentValues);
        }
    }
    public String GetEmail() {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "select * from user";
        Cursor res = db.rawQuery(query , null);
        String value = "";

        if (res.getCount() > 0 ) {
            res.moveToFirst();
            // Null when the first row has no email, and "" only when the table is empty.
            value = res.getString(res.getColumnIndex("email"));
        }
        res.close();

        return value;
    }

}
