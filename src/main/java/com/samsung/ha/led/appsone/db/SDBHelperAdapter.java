/*
 * Wraps one SQLite database that stores modes, per-mode lighting settings, timers and
 * incoming-call entries in four tables, all created together by the nested open helper. Callers
 * build the adapter and call open() before any other method so that db is set, then call close()
 * when done; every query and write goes through that db field. Reads return raw Cursors that the
 * caller must close. The timer and incoming-call methods match rows by lighting id rather than by
 * primary key. setTimer chooses between update and insert by counting existing rows, and
 * setIncomingCall replaces a lighting's rows by deleting them and then inserting the list.
 */
package com.samsung.ha.led.appsone.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.samsung.ha.led.appsone.dto.DTOIncomingCall;
import com.samsung.ha.led.appsone.util.CustomLog;

import java.util.ArrayList;

public class SDBHelperAdapter {
  // Database fields
  private static final String TAG = "SDBHelperAdapter";
  
  private static final String KEY_MODE_CD = "mode_cd";
  private static final String KEY_MODE_NAME = "mode_name";

  private static final String KEY_MODE_LIGHTINGS_CD = "mode_lightings_cd";
  private static final String KEY_MODE_LIGHTINGS_MODE_CD = "mode_lightings_mode_cd";
  private static final String KEY_MODE_LIGHTINGS_LIGHTING_CD = "mode_lightings_lighting_cd";
  private static final String KEY_MODE_LIGHTINGS_CTT_VALUE  = "mode_lightings_ctt_value";

  private static final String KEY_TIMER_CD = "timer_cd";
  private static final String KEY_TIMER_LIGHTING_ID = "timer_lighting_id";
  private static final String KEY_TIMER_TYPE = "timer_type";
  private static final String KEY_TIMER_HOUR = "timer_hour";
  private static final String KEY_TIMER_MIN = "timer_min";
  private static final String KEY_TIMER_DURATION_POSITION = "timer_duration_position";
  
  private static final String KEY_INCOMINGCALL_CD = "incomingcall_cd";
  private static final String KEY_INCOMINGCALL_LIGHTING_ID = "incomingcall_lighting_id";
  private static final String KEY_INCOMINGCALL_TYPE = "incomingcall_type";
  private static final String KEY_INCOMINGCALL_REPEAT_STATE = "incomingcall_repeat_state";
  private static final String KEY_INCOMINGCALL_DURATION_POSITION = "incomingcall_duration_position";
  private static final String KEY_INCOMINGCALL_CTT_POSITION = "incomingcall_ctt_position"; // color temperature position
  private static final String KEY_INCOMINGCALL_NAME = "incomingcall_name";
  private static final String KEY_INCOMINGCALL_NUM = "incomingcall_num";
  
  /**
   * File name handed to SQLiteOpenHelper, which keeps the database in the app's private database
   * directory.
   */
  private static final String DATABASE_NAME = "SBulbDB.db";

  private static final String DATABASE_TABLE_NAME_MODE = "mode";
  /**
   * mode_cd is AUTOINCREMENT, so SQLite never hands out the id of a deleted mode again.
   */
  private static final String DATABASE_MODE_CREATE = 
      new StringBuffer()
      .append("CREATE TABLE mode ( ")
      .append("mode_cd     INTEGER PRIMARY KEY AUTOINCREMENT , ")
      .append("mode_name   TEXT    NOT NULL ")
      .append(");")
      .toString();

  private static final String DATABASE_TABLE_NAME_MODE_LIGHTINGS = "mode_lightings";
  /**
   * Each row stores one lighting's ctt value for one mode; a mode owns as many rows as lightings
   * saved for it, linked only by mode_lightings_mode_cd with no declared foreign key.
   */
  private static final String DATABASE_MODE_LIGHTINGS_CREATE = 
      new StringBuffer()
      .append("CREATE TABLE mode_lightings ( ")
      .append("mode_lightings_cd            INTEGER PRIMARY KEY AUTOINCREMENT , ")
      .append("mode_lightings_mode_cd       INTEGER    NOT NULL ,")
      .append("mode_lightings_lighting_cd   INTEGER    NOT NULL ,")
      .append("mode_lightings_ctt_value     INTEGER    NOT NULL ")
      .append(");")
      .toString();
  
  private static final String DATABASE_TABLE_NAME_TIMER = "timer";
  /**
   * The tabs inside these strings are plain whitespace to SQLite and do not change the schema.
   */
  private static final String DATABASE_TIMER_CREATE = 
    new StringBuffer()
    .append("CREATE TABLE timer ( ")
    .append("timer_cd           \t INTEGER PRIMARY KEY AUTOINCREMENT , ")
    .append("timer_lighting_id       INTEGER    NOT NULL ,")
    .append("timer_type   \t\t\t INTEGER    NOT NULL ,")
    .append("timer_hour\t\t\t \t INTEGER    NOT NULL ,")
    .append("timer_min   \t\t\t INTEGER    NOT NULL ,")
    .append("timer_duration_position INTEGER    NOT NULL ")
    .append(");")
    .toString();
  
  private static final String DATABASE_TABLE_NAME_INCOMINGCALL = "incomingcall";
  private static final String DATABASE_INCOMINGCALL_CREATE = 
      new StringBuffer()
      .append("CREATE TABLE incomingcall ( ")
      .append("incomingcall_cd         \t\tINTEGER PRIMARY KEY AUTOINCREMENT , ")
      .append("incomingcall_lighting_id       INTEGER    NOT NULL ,")
      .append("incomingcall_type   \t\t\tINTEGER    NOT NULL ,")
      .append("incomingcall_repeat_state\t\tINTEGER    NOT NULL ,")
      .append("incomingcall_duration_position INTEGER    NOT NULL ,")
      .append("incomingcall_ctt_position   \tINTEGER    NOT NULL ,")
      .append("incomingcall_name   \t\t\tTEXT    NOT NULL ,")
      .append("incomingcall_num   \t\t\tTEXT    NOT NULL ")
      .append(");")
      .toString();
  
  /**
   * Raising this makes SQLiteOpenHelper call onUpgrade on existing installs, which drops every
   * table and its data.
   */
  private static final int DATABASE_VERSION = 1;

  /**
   * db stays null until open() runs, so every data method needs open() first.
   */
  private DatabaseHelper DBHelper;
  private SQLiteDatabase db;

  private final Context context;

  /**
   * SQLiteOpenHelper opens the file on the first getWritableDatabase call and calls onCreate only
   * when the database does not exist yet.
   */
  private static class DatabaseHelper extends SQLiteOpenHelper {
    DatabaseHelper(Context context) {
      super(context, DATABASE_NAME, null, DATABASE_VERSION);
    
    }

    @SuppressWarnings("boxing")
    @Override
    public void onCreate(SQLiteDatabase db) {
      // The order of the four statements does not matter, because no table references another.
      db.execSQL(DATABASE_MODE_CREATE);
      db.execSQL(DATABASE_MODE_LIGHTINGS_CREATE);
      db.execSQL(DATABASE_TIMER_CREATE);
      db.execSQL(DATABASE_INCOMINGCALL_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
      CustomLog.w(TAG, "Upgrading database from version " + oldVersion + " to "
          + newVersion + ", which will destroy all old data");
     
      // Drops all four tables and then rebuilds them through onCreate, so no rows survive an
      // upgrade.
      db.execSQL("DROP TABLE IF EXISTS mode");
      db.execSQL("DROP TABLE IF EXISTS mode_lightings");
      db.execSQL("DROP TABLE IF EXISTS timer");
      db.execSQL("DROP TABLE IF EXISTS incomingcall");
      onCreate(db);
    }
  }  

  public SDBHelperAdapter(Context ctx) {
    this.context = ctx;
    DBHelper = new DatabaseHelper(context);
  }

  public SDBHelperAdapter open() throws SQLException {
    // On first use this creates the file and runs onCreate; it throws an SQLiteException, a
    // subclass of SQLException, if the file cannot be opened.
    db = DBHelper.getWritableDatabase();
    return this;
  }

  public void close() {
    // Closes the database the helper opened, which is the same object as db; open() must run again
    // before further use.
    DBHelper.close();
  }

  public void drop() {
    // Removes the tables without recreating them, and the stored version stays 1, so reopening
    // does not run onCreate; only incomingcall can be rebuilt here, through createIncomingDB.
    db.execSQL("DROP TABLE IF EXISTS mode");
    db.execSQL("DROP TABLE IF EXISTS mode_lightings");
    db.execSQL("DROP TABLE IF EXISTS timer");
    db.execSQL("DROP TABLE IF EXISTS incomingcall");
  }
  
  public void deleteAll() {
    // Empties the tables but keeps them; DELETE does not reset the AUTOINCREMENT counters, so new
    // ids continue from the old highest.
    db.execSQL("DELETE FROM mode");
    db.execSQL("DELETE FROM mode_lightings");
    db.execSQL("DELETE FROM timer");
    db.execSQL("DELETE FROM incomingcall");
  }


  // ---get all mode ---
  public Cursor getAllMode() {
    // Null selection and ordering mean every mode row, in whatever order SQLite returns them.
    return db.query(DATABASE_TABLE_NAME_MODE, new String[] { KEY_MODE_CD,
        KEY_MODE_NAME }, null, null, null, null, null);
  }

  // ---get a mode row ---
  public Cursor getMode(long mode_id) {
    
    // The id is built into the WHERE text, so mode_id 3 gives the clause mode_cd=3, which matches
    // at most one row.
    return db.query(true, DATABASE_TABLE_NAME_MODE , new String[] {
        KEY_MODE_CD, KEY_MODE_NAME }, KEY_MODE_CD + "=" + mode_id, null,
        null, null, null, null);
  }

  // ---updates a mode ---
  public boolean updateMode(long rowId, String name) {
    ContentValues args = new ContentValues();
    // name + "" turns a null name into the text "null", so this update never writes SQL NULL into
    // the NOT NULL column.
    args.put(KEY_MODE_NAME, name + "");
    // True when at least one row changed; an unknown rowId gives false.
    return db.update(DATABASE_TABLE_NAME_MODE, args, KEY_MODE_CD + "=" + rowId, null) > 0;
  }

  // ---insert a mode---
  public long insertMode(String name) {
      long itmp = 0;
    try{
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_MODE_NAME, name);
        // insert returns the new rowid, or -1 when SQLite rejects the row, for example because
        // name is null.
        itmp = db.insert(DATABASE_TABLE_NAME_MODE, null, initialValues);   
        
        // A -1 result still runs the lookup; its empty cursor makes getLong throw, and the catch
        // then leads to a return of 0.
        if(itmp != 0) {
            // In a table with an INTEGER PRIMARY KEY, mode_cd is the rowid itself, so this query
            // yields the same number that insert returned.
            String strSQL = "select mode_cd from " + DATABASE_TABLE_NAME_MODE + " where rowid = " + itmp;
            Cursor c = db.rawQuery(strSQL, null);
            if(c!=null) {
                c.moveToNext();
                CustomLog.e("insert mode", "c.getLong(0) : " + c.getLong(0));
                itmp = c.getLong(0);
                c.close();
                return itmp;
            }
        }
    } catch(Exception e) {
        e.printStackTrace();
    }
    // Reached when insert returned 0 or an exception was caught, so 0 means no mode id is
    // available.
    return 0;
  }

  // ---deletes a particular mode ---
  public boolean deleteMode(long mode_id) {
      
      // Removes only the mode row; its mode_lightings rows need deleteModeLighting with the same
      // id.
      return db.delete(DATABASE_TABLE_NAME_MODE, KEY_MODE_CD + "=" + mode_id, null) > 0;
  }
  
  
  // ---get all mode lightings ---
  public Cursor getAllModeLightings() {
    return db.query(DATABASE_TABLE_NAME_MODE_LIGHTINGS, new String[] { KEY_MODE_LIGHTINGS_CD,
            KEY_MODE_LIGHTINGS_MODE_CD, KEY_MODE_LIGHTINGS_LIGHTING_CD, KEY_MODE_LIGHTINGS_CTT_VALUE }, null, null, null, null, null);
  }  
  
  // ---get all mode lightings ---
  public Cursor getAllModeLightings(long mode_cd) {
    // Filters by the owning mode, not by this table's own key; mode_cd 5 returns every lighting
    // row saved for mode 5.
    return db.query(true, DATABASE_TABLE_NAME_MODE_LIGHTINGS , new String[]{
                    KEY_MODE_LIGHTINGS_CD,
                    KEY_MODE_LIGHTINGS_MODE_CD,
                    KEY_MODE_LIGHTINGS_LIGHTING_CD, 
                    KEY_MODE_LIGHTINGS_CTT_VALUE
                    }, KEY_MODE_LIGHTINGS_MODE_CD + "=" + mode_cd, null,
                    null, null, null, null);
  }

  // ---insert a mode lighting---
  public long insertModeLighting(long mode_cd , int lighting_cd, byte CTT_value) {
    long itmp = 0;
    try {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_MODE_LIGHTINGS_MODE_CD, mode_cd);
        initialValues.put(KEY_MODE_LIGHTINGS_LIGHTING_CD, lighting_cd);
        // The byte is stored as a signed integer, so a byte of -56 is saved as -56, not 200.
        initialValues.put(KEY_MODE_LIGHTINGS_CTT_VALUE, CTT_value );
        itmp = db.insert(DATABASE_TABLE_NAME_MODE_LIGHTINGS, null, initialValues);
    } catch(Exception e) {
        e.printStackTrace();
    }
    // Returns the new mode_lightings_cd, -1 if SQLite rejected the row, or 0 if an exception was
    // caught.
    return itmp;
  }

  // ---deletes a particular mode lighting---
  public boolean deleteModeLighting(long mode_cd) { 
    // Deletes every lighting row of the given mode, not a single row by its own key.
    return db.delete(DATABASE_TABLE_NAME_MODE_LIGHTINGS, KEY_MODE_LIGHTINGS_MODE_CD + "=" + mode_cd, null) > 0;
  }
  
  
  // ---get all timer ---
  public Cursor getAllTimer() {
      return db.query(DATABASE_TABLE_NAME_TIMER, new String[]{KEY_TIMER_CD, KEY_TIMER_LIGHTING_ID
              , KEY_TIMER_TYPE, KEY_TIMER_HOUR, KEY_TIMER_MIN
              , KEY_TIMER_DURATION_POSITION  }, null, null, null, null, null);
  } 
  
  // ---get specific timer ---
  public Cursor getTimer(int cd) {
      // The filter is on timer_lighting_id, not timer_cd, so cd selects the timers of one
      // lighting.
      return db.query(true, DATABASE_TABLE_NAME_TIMER, new String[]{KEY_TIMER_CD, KEY_TIMER_LIGHTING_ID
          , KEY_TIMER_TYPE, KEY_TIMER_HOUR, KEY_TIMER_MIN
          , KEY_TIMER_DURATION_POSITION }, KEY_TIMER_LIGHTING_ID +"=" + cd, null
          , null, null, null, null);
  }

  // ---deletes a particular timer---
  public boolean deleteTimer(long cd) {
        // Matches timer_lighting_id, so every timer of that lighting is removed.
        return db.delete(DATABASE_TABLE_NAME_TIMER, KEY_TIMER_LIGHTING_ID + "=" + cd, null) > 0;
  }
  
  // ---updates or insert timer ---
  public long setTimer(int lighting_id, int type, int hour, int min, int duration_position ) {
      long itmp = 0;
      try {
          // The count of rows for this lighting decides between update and insert, so this path
          // keeps at most one timer row per lighting.
          String sql = "SELECT COUNT(*) FROM timer WHERE timer_lighting_id = " + lighting_id;
          CustomLog.e(TAG, "sql : " + sql);
          Cursor temp = db.rawQuery(sql, null);
          if(temp!=null) {
              temp.moveToFirst();
          }
          CustomLog.e(TAG, new StringBuilder(String.valueOf(temp.getInt(0))).toString());
          // A non-zero count updates the existing row and zero inserts one. For example, lighting
          // 4 with one saved timer gives a count of 1, so updateTimer runs and the result is that
          // row's timer_cd.
          if(temp.getInt(0) != 0) {
              itmp = updateTimer(lighting_id, type, hour, min, duration_position );
          } else {
              itmp = insertTimer(lighting_id, type, hour, min, duration_position );
          }
          temp.close();
      }catch(Exception e) {
          e.printStackTrace();
      }
      // Returns the timer_cd of the written row, or 0 when nothing was written or an exception was
      // caught.
      return itmp;
  }
  
  // ---insert a timer---
  public long insertTimer(int lighting_id, int type, int hour, int min, int duration_position) {
    long itmp = 0;
    try {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_TIMER_LIGHTING_ID, lighting_id);
        initialValues.put(KEY_TIMER_TYPE, type);
        initialValues.put(KEY_TIMER_HOUR, hour);
        initialValues.put(KEY_TIMER_MIN, min);
        initialValues.put(KEY_TIMER_DURATION_POSITION, duration_position );
        itmp = db.insert(DATABASE_TABLE_NAME_TIMER, null, initialValues);
        // The rowid equals timer_cd here; the lookup returns the same value and logs it.
        if(itmp != 0) {
            String strSQL = "select timer_cd from " + DATABASE_TABLE_NAME_TIMER + " where rowid = " + itmp;
            Cursor c = db.rawQuery(strSQL, null);
            if(c!=null) {
                c.moveToNext();
                CustomLog.e("insert mode", "c.getLong(0) : " + c.getLong(0));
                itmp = c.getLong(0);
            }
            c.close();
            return itmp;
        }
    } catch(Exception e) {
        e.printStackTrace();
        return 0;
    }
    return 0;
  }
  
  // ---updates a particular timer---
  public long updateTimer(int lighting_id, int type, int hour, int min, int duration_position) {
      long itmp = 0;
      ContentValues initialValues = new ContentValues();
      initialValues.put(KEY_TIMER_TYPE, type);
      initialValues.put(KEY_TIMER_HOUR, hour);
      initialValues.put(KEY_TIMER_MIN, min);
      initialValues.put(KEY_TIMER_DURATION_POSITION, duration_position );
      // update() returns the number of affected rows, not a rowid
      itmp = db.update(DATABASE_TABLE_NAME_TIMER, initialValues, KEY_TIMER_LIGHTING_ID + "=" + lighting_id, null);
      if(itmp != 0) {
          // Turns the changed-row count into the row's timer_cd by looking it up by lighting id;
          // if several rows share that id, the first row the cursor returns is used.
          String strSQL = "select timer_cd from " + DATABASE_TABLE_NAME_TIMER + " where " + KEY_TIMER_LIGHTING_ID + " = " + lighting_id;
          Cursor c = db.rawQuery(strSQL, null);
          if(c!=null) {
              c.moveToNext();
              CustomLog.e("insert mode", "c.getLong(0) : " + c.getLong(0));
              itmp = c.getLong(0);
          }
          c.close();
          return itmp;
      }
      // 0 means no timer row had this lighting id.
      return 0;
  }
  
    // ---create incoming call table ---
    public void createIncomingDB() {
        // The statement has no IF NOT EXISTS, so it throws while incomingcall already exists; it
        // only succeeds after that table was dropped, as by drop().
        db.execSQL(DATABASE_INCOMINGCALL_CREATE);
    }



    // ---get all incoming call ---
    public Cursor getAllIncomingCall() {
      return db.query(DATABASE_TABLE_NAME_INCOMINGCALL, new String[]{KEY_INCOMINGCALL_CD, KEY_INCOMINGCALL_LIGHTING_ID
              , KEY_INCOMINGCALL_TYPE, KEY_INCOMINGCALL_REPEAT_STATE, KEY_INCOMINGCALL_DURATION_POSITION
              , KEY_INCOMINGCALL_CTT_POSITION, KEY_INCOMINGCALL_NAME, KEY_INCOMINGCALL_NUM  }, null, null, null, null, null);
    } 
  
    // ---get specific incoming call ---
    public Cursor getIncomingCall(int cd) {
      // Filters on incomingcall_lighting_id and returns every call entry of one lighting.
      return db.query(true, DATABASE_TABLE_NAME_INCOMINGCALL, new String[]{KEY_INCOMINGCALL_CD, KEY_INCOMINGCALL_LIGHTING_ID
              , KEY_INCOMINGCALL_TYPE, KEY_INCOMINGCALL_REPEAT_STATE, KEY_INCOMINGCALL_DURATION_POSITION
              , KEY_INCOMINGCALL_CTT_POSITION, KEY_INCOMINGCALL_NAME, KEY_INCOMINGCALL_NUM }, KEY_INCOMINGCALL_LIGHTING_ID +"=" + cd, null
              , null, null, null, null);
    }

    // ---deletes a particular incoming call---
    public boolean deleteIncomingCall(long cd) {
        // Removes all call rows of one lighting; setIncomingCall calls this before inserting the
        // new rows.
        return db.delete(DATABASE_TABLE_NAME_INCOMINGCALL, KEY_INCOMINGCALL_LIGHTING_ID + "=" + cd, null) > 0;
    }

    // ---insert a incoming call ---
    public boolean insertIncomingCall(int incomingcall_lighting_id
            , int incomingcall_type, int repeat_state , int duration_position, int ctt_position
            , String name, String num) {
      boolean itmp = false;
        try {
            ContentValues initialValues = new ContentValues();
            initialValues.put(KEY_INCOMINGCALL_LIGHTING_ID, incomingcall_lighting_id);
            initialValues.put(KEY_INCOMINGCALL_TYPE, incomingcall_type);
            initialValues.put(KEY_INCOMINGCALL_REPEAT_STATE, repeat_state);
            initialValues.put(KEY_INCOMINGCALL_DURATION_POSITION, duration_position );
            initialValues.put(KEY_INCOMINGCALL_CTT_POSITION, ctt_position );
            // A null name or num breaks the NOT NULL columns, so insert returns -1 and this method
            // returns false.
            initialValues.put(KEY_INCOMINGCALL_NAME, name );
            initialValues.put(KEY_INCOMINGCALL_NUM, num);
            // True only for a positive rowid; a rejected insert's -1 and a caught exception both
            // give false.
            itmp = db.insert(DATABASE_TABLE_NAME_INCOMINGCALL, null, initialValues) > 0;
        } catch(Exception e) {
            e.printStackTrace();
        }
      return itmp;
    }

    // ---replaces the incoming calls of a lighting with the list---
    public void setIncomingCall(int lighting_id, ArrayList<DTOIncomingCall> list) {
        // Deleting first leaves only the list's rows for this lighting afterwards; an empty list
        // just clears them, and each insert's result is ignored.
        deleteIncomingCall(lighting_id);
        for (int i = 0; i < list.size(); i++) {
            DTOIncomingCall iDto = list.get(i);
            // Every row gets lighting_id from the argument, whatever the list items hold.
            insertIncomingCall(lighting_id, iDto.incomingcall_type, iDto.incomingcall_repeat_state, iDto.duration_position, iDto.ctt_position, iDto.name, iDto.num);
        }
    }
    
}
