/*
 * Stores and queries rows in two SQLite tables, TABLE_RECORDS and TABLE_ENTRIES, both looked up by
 * the COL_VIDEO_ID column. Single records go into TABLE_RECORDS through insertRecord and are later
 * changed one column at a time by updateStage, updateProgress, markCompleted and markDismissed.
 * Lists of entries go into TABLE_ENTRIES through insertRecords and are changed by updateState and
 * updateTimestamp. Both insert paths call trimRows, which caps a table's size. Every public method
 * takes its database from the one static helper and catches its own exceptions, so callers get an
 * empty list, false, or a blank row instead of an error.
 */
package com.solraria.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solraria.model.RecordRow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class RecordStore {
  /**
   * Static, so every RecordStore shares one helper, and each constructor call replaces it for all
   * instances.
   */
  private static DatabaseHelper dbHelper = null;
  /**
   * The singleton that getInstance creates lazily.
   */
  private static RecordStore instance = null;
  /**
   * Used both as the row count that triggers trimRows and as the number of rows kept by both
   * insert methods.
   */
  private static final int MAX_ROWS = 300;

  // Keeps only the newest rows of the table once it holds more than MAX_ROWS rows.
  public static void trimRows(SQLiteDatabase db, String table, int max) {
    Cursor cursor = null;
    try {
      // Loads a cursor over the whole table only to read its row count.
      cursor = db.query(table, null, null, null, null, null, null);
      if (cursor.getCount() > MAX_ROWS) {
        // Keeps the max rows with the highest _id and deletes the rest. Example: with 301 rows
        // whose ids run 1 to 301 and max 300, the subquery picks ids 2 to 301, so only id 1 is
        // deleted. The table name is joined into the SQL text, not bound as an argument.
        db.delete(table, "_id not in (select _id from " + table + " order by _id desc limit " + max + ")", null);
      }
    } catch (Exception e) {
      // Failures are printed and the method returns normally, so the insert that called it still
      // stands.
      e.printStackTrace();
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
  }



  /**
   * Setting the static dbHelper here means a directly constructed RecordStore also redirects the
   * singleton's database access.
   */
  public RecordStore(Context context) {
    dbHelper = new DatabaseHelper(context);
  }

  /**
   * The context passed on the first call builds the helper, and later calls return that instance
   * without using their own context.
   */
  public static RecordStore getInstance(Context context) {
    if (instance == null) {
      instance = new RecordStore(context);
    }
    return instance;
  }



  /**
   * Closes the shared static helper, so this affects every RecordStore instance, not just this
   * one.
   */
  public void close() {
    if (dbHelper != null)
      dbHelper.close();
  }

  /**
   * Updates only TABLE_ENTRIES rows that match both the video id and the request id. The request
   * id is passed as a string bind argument, and if no row matches, nothing changes.
   */
  public void updateTimestamp(int requestId, long time, String videoId) {
    SQLiteDatabase db = dbHelper.getReadableDatabase();
    try {
      ContentValues cValues = new ContentValues();
      cValues.put(RecordRow.COL_TIME, Long.valueOf(time));
      db.update(RecordRow.TABLE_ENTRIES, cValues, RecordRow.COL_VIDEO_ID + "=? and " + RecordRow.COL_REQUEST_ID + "=?",
          new String[] { videoId, String.valueOf(requestId) });
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Writes one row to TABLE_RECORDS from the RecordRow fields. The state, time, option, level and
   * requestId fields are not copied. If any step throws, the error is printed and nothing is
   * returned to signal it.
   */
  public void insertRecord(RecordRow row) {
    SQLiteDatabase db = dbHelper.getWritableDatabase();
    try {
      ContentValues newValues = new ContentValues();

      newValues.put(RecordRow.COL_NUMBER, Integer.valueOf(row.number));
      newValues.put(RecordRow.COL_SOURCE, Integer.valueOf(row.source));
      newValues.put(RecordRow.COL_NAME, row.name);
      newValues.put(RecordRow.COL_INFO, row.info);
      newValues.put(RecordRow.COL_VIDEO_ID, row.videoId);
      newValues.put(RecordRow.COL_TEXT, row.text);
      newValues.put(RecordRow.COL_KIND, Integer.valueOf(row.kind));
      newValues.put(RecordRow.COL_STATUS, Integer.valueOf(row.status));

      newValues.put(RecordRow.COL_MODE, Integer.valueOf(row.mode));

      newValues.put(RecordRow.COL_DISMISSED, Integer.valueOf(row.dismissed));
      newValues.put(RecordRow.COL_STAGE, Integer.valueOf(row.stage));
      newValues.put(RecordRow.COL_TOTAL, Integer.valueOf(row.total));
      newValues.put(RecordRow.COL_PROGRESS, Integer.valueOf(row.progress));
      newValues.put(RecordRow.COL_COMPLETED, Integer.valueOf(row.completed));
      newValues.put(RecordRow.COL_CREATED_AT, Long.valueOf(row.createdAt));
      db.insert(RecordRow.TABLE_RECORDS, null, newValues);
      // Runs after every single insert, so TABLE_RECORDS is checked against the cap each time it
      // grows.
      trimRows(db, RecordRow.TABLE_RECORDS, MAX_ROWS);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Sets COL_STATE on every TABLE_ENTRIES row with this video id, however many there are.
   */
  public void updateState(String videoId, int state) {
    SQLiteDatabase db = dbHelper.getWritableDatabase();
    try {
      ContentValues cv = new ContentValues();
      cv.put(RecordRow.COL_STATE, Integer.valueOf(state));
      db.update(RecordRow.TABLE_ENTRIES, cv, RecordRow.COL_VIDEO_ID + "=?", new String[] { videoId });
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Synchronized on this instance, so two batch inserts through the same object do not interleave.
   * The raw list is cast element by element to RecordRow. Exceptions are swallowed without
   * printing, and no transaction is used, so rows inserted before a failure remain.
   */
  public synchronized void insertRecords(ArrayList rowList) {
    SQLiteDatabase db = dbHelper.getWritableDatabase();
    try {
      ContentValues newValues = null;
      Iterator iterator = rowList.iterator();
      while (iterator.hasNext()) {
        RecordRow row = (RecordRow) iterator.next();
        // Null elements are skipped, but the loop still goes on to the trim step for them.
        if (row != null) {
          newValues = new ContentValues();
          newValues.put(RecordRow.COL_NUMBER, Integer.valueOf(row.number));
          newValues.put(RecordRow.COL_NAME, row.name);
          newValues.put(RecordRow.COL_VIDEO_ID, row.videoId);
          newValues.put(RecordRow.COL_TEXT, row.text);
          newValues.put(RecordRow.COL_KIND, Integer.valueOf(row.kind));
          newValues.put(RecordRow.COL_STATE, Integer.valueOf(row.state));
          newValues.put(RecordRow.COL_TIME, Integer.valueOf(row.time));
          newValues.put(RecordRow.COL_STATUS, Integer.valueOf(row.status));
          newValues.put(RecordRow.COL_OPTION, Integer.valueOf(row.option));
          newValues.put(RecordRow.COL_LEVEL, Integer.valueOf(row.level));
          newValues.put(RecordRow.COL_REQUEST_ID, Integer.valueOf(row.requestId));
          db.insert(RecordRow.TABLE_ENTRIES, null, newValues);
        }
        // Inside the loop, so the whole-table count in trimRows runs once per list element,
        // including null ones.
        trimRows(db, RecordRow.TABLE_ENTRIES, MAX_ROWS);
      }
    } catch (Exception e) {

    }
  }


  /**
   * Counts TABLE_ENTRIES rows whose COL_VIDEO_ID equals the argument. If the query fails, count
   * stays 0, so the method returns false.
   */
  public boolean containsKey(String requestId) {
    SQLiteDatabase db = dbHelper.getWritableDatabase();
    Cursor cursor = null;
    int count =0;
    try {
      String sql ="select count(*)  from "+ RecordRow.TABLE_ENTRIES+" where " +RecordRow.COL_VIDEO_ID+"=?";
      cursor = db.rawQuery(sql, new String[]{requestId});
      // A count(*) query always yields exactly one row, so moveToFirst lands on it even when no
      // row matches.
      cursor.moveToFirst();
      count = cursor.getInt(0);
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    if (count == 0) {
      return false;
    }
    return true;
  }

  /**
   * Returns every TABLE_ENTRIES row for the video id in cursor order, or an empty list if there
   * are none. On an error, the rows already read are still returned.
   */
  public ArrayList findByKey(String videoId) {
    Cursor cursor = null;
    SQLiteDatabase db = dbHelper.getReadableDatabase();
    ArrayList rows = new ArrayList();
    try {
      cursor = db.query(RecordRow.TABLE_ENTRIES, null, RecordRow.COL_VIDEO_ID + " =?", new String[] {videoId}, null, null, null);
      while (cursor.moveToNext()) {
        RecordRow row = new RecordRow();
        row.setNumber(cursor.getInt(cursor.getColumnIndex(RecordRow.COL_NUMBER)));
        row.setName(cursor.getString(cursor.getColumnIndex(RecordRow.COL_NAME)));
        row.setVideoId(cursor.getString(cursor.getColumnIndex(RecordRow.COL_VIDEO_ID)));
        row.setText(cursor.getString(cursor.getColumnIndex(RecordRow.COL_TEXT)));
        row.setKind(cursor.getInt(cursor.getColumnIndex(RecordRow.COL_KIND)));
        row.setState(cursor.getInt(cursor.getColumnIndex(RecordRow.COL_STATE)));
        row.setTime(cursor.getInt(cursor.getColumnIndex(RecordRow.COL_TIME)));
        row.setStatus(cursor.getInt(cursor.getColumnIndex(RecordRow.COL_STATUS)));
        row.setOption(cursor.getInt(cursor.getColumnIndex(RecordRow.COL_OPTION)));
        row.setLevel(cursor.getInt(cursor.getColumnIndex(RecordRow.COL_LEVEL)));
        row.setRequestId(cursor.getInt(cursor.getColumnIndex(RecordRow.COL_REQUEST_ID)));
        rows.add(row);
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return rows;
  }

  /**
   * Builds a map from each video id to the list of its TABLE_ENTRIES rows that pass the filter
   * below. Map values are ArrayLists of RecordRow in cursor order.
   */
  public HashMap loadGroupedRecords() {
    Cursor cursor = null;
    HashMap groups = new HashMap();
    SQLiteDatabase db = dbHelper.getReadableDatabase();
    try {
      // Matches rows with status 2 and any state except 4. Both numbers are bound as string
      // arguments.
      cursor = db.query(RecordRow.TABLE_ENTRIES, null,
          RecordRow.COL_STATUS + "=? and " + RecordRow.COL_STATE + "!=? ",
          new String[] { String.valueOf(2), String.valueOf(4) }, null, null, null);
      while (cursor.moveToNext()) {
        RecordRow row = new RecordRow();
        row.setNumber(cursor.getInt(cursor.getColumnIndex(RecordRow.COL_NUMBER)));
        row.setName(cursor.getString(cursor.getColumnIndex(RecordRow.COL_NAME)));
        row.setVideoId(cursor.getString(cursor.getColumnIndex(RecordRow.COL_VIDEO_ID)));
        row.setText(cursor.getString(cursor.getColumnIndex(RecordRow.COL_TEXT)));
        row.setKind(cursor.getInt(cursor.getColumnIndex(RecordRow.COL_KIND)));
        row.setState(cursor.getInt(cursor.getColumnIndex(RecordRow.COL_STATE)));
        row.setTime(cursor.getInt(cursor.getColumnIndex(RecordRow.COL_TIME)));
        row.setStatus(cursor.getInt(cursor.getColumnIndex(RecordRow.COL_STATUS)));
        row.setOption(cursor.getInt(cursor.getColumnIndex(RecordRow.COL_OPTION)));
        row.setLevel(cursor.getInt(cursor.getColumnIndex(RecordRow.COL_LEVEL)));
        row.setRequestId(cursor.getInt(cursor.getColumnIndex(RecordRow.COL_REQUEST_ID)));
        // Appends to the video id's existing list. Example: rows for ids a, b, a give {a: [row1,
        // row3], b: [row2]}.
        if (groups.containsKey(row.videoId)) {
          ((ArrayList)groups.get(row.videoId)).add(row);
          continue;
        }
        ArrayList group = new ArrayList();
        group.add(row);
        groups.put(row.videoId, group);
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return groups;
  }

  /**
   * Updates COL_STAGE for every TABLE_RECORDS row with this video id. Errors are swallowed without
   * printing.
   */
  public void updateStage(String videoId, int stage) {
    SQLiteDatabase db = dbHelper.getReadableDatabase();
    try {
      ContentValues contentValues = new ContentValues();
      contentValues.put(RecordRow.COL_STAGE, Integer.valueOf(stage));
      db.update(RecordRow.TABLE_RECORDS, contentValues, RecordRow.COL_VIDEO_ID + "=?", new String[] { videoId });
    } catch (Exception e) {

    }
  }

  /**
   * Returns TABLE_RECORDS rows with status 2, a positive total and progress below total, newest
   * COL_CREATED_AT first. An error ends the read silently, and the rows gathered so far are
   * returned.
   */
  public List findPending() {
    Cursor cursor = null;
    List rows = new ArrayList();
    SQLiteDatabase db = dbHelper.getReadableDatabase();
    try {
      cursor = db.query(RecordRow.TABLE_RECORDS, null,
          RecordRow.COL_STATUS + "=? and " +RecordRow.COL_TOTAL+ ">0 and " +RecordRow.COL_PROGRESS+" < "  +RecordRow.COL_TOTAL,
          new String[] { String.valueOf(2) }, null, null, RecordRow.COL_CREATED_AT + " DESC");
      while (cursor.moveToNext()) {
        RecordRow row = new RecordRow();
        row.setNumber(cursor.getInt(cursor.getColumnIndex(RecordRow.COL_NUMBER)));
        row.setSource(cursor.getInt(cursor.getColumnIndex(RecordRow.COL_SOURCE)));
        row.setName(cursor.getString(cursor.getColumnIndex(RecordRow.COL_NAME)));
        row.setInfo(cursor.getString(cursor.getColumnIndex(RecordRow.COL_INFO)));
        row.setVideoId(cursor.getString(cursor.getColumnIndex(RecordRow.COL_VIDEO_ID)));
        row.setText(cursor.getString(cursor.getColumnIndex(RecordRow.COL_TEXT)));
        row.setKind(cursor.getInt(cursor.getColumnIndex(RecordRow.COL_KIND)));
        row.setStatus(cursor.getInt(cursor.getColumnIndex(RecordRow.COL_STATUS)));

        row.setMode(cursor.getInt(cursor.getColumnIndex(RecordRow.COL_MODE)));
        row.setDismissed(cursor.getInt(cursor.getColumnIndex(RecordRow.COL_DISMISSED)));
        row.setStage(cursor.getInt(cursor.getColumnIndex(RecordRow.COL_STAGE)));
        row.setTotal(cursor.getInt(cursor.getColumnIndex(RecordRow.COL_TOTAL)));
        row.setProgress(cursor.getInt(cursor.getColumnIndex(RecordRow.COL_PROGRESS)));
        row.setCompleted(cursor.getInt(cursor.getColumnIndex(RecordRow.COL_COMPLETED)));
        row.setCreatedAt(cursor.getLong(cursor.getColumnIndex(RecordRow.COL_CREATED_AT)));
        rows.add(row);
      }
    } catch (Exception e) {

    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }

    return rows;
  }

  /**
   * Deletes from TABLE_ENTRIES only. TABLE_RECORDS rows for the same id are removed by
   * deleteRecord.
   */
  public void deleteByKey(String videoId) {
    SQLiteDatabase db = dbHelper.getWritableDatabase();
    try {
      db.delete(RecordRow.TABLE_ENTRIES, RecordRow.COL_VIDEO_ID + "=?", new String[] { videoId });
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Stores the new progress value, which decides whether findPending still returns the row once
   * progress reaches total.
   */
  public void updateProgress(String videoId, int progress) {
    SQLiteDatabase db = dbHelper.getReadableDatabase();
    try {
      ContentValues contentValues = new ContentValues();
      contentValues.put(RecordRow.COL_PROGRESS, Integer.valueOf(progress));
      db.update(RecordRow.TABLE_RECORDS, contentValues, RecordRow.COL_VIDEO_ID + "=?", new String[] { videoId });
    } catch (Exception e) {

    }
  }

  /**
   * Returns TABLE_RECORDS rows with status 2, dismissed not 1, mode 5 and stage below 3, newest
   * first. Like findPending, it swallows errors and returns what was read.
   */
  public List findQueued() {
    Cursor cursor = null;
    List rows = new ArrayList();
    SQLiteDatabase db = dbHelper.getReadableDatabase();
    try {
      cursor = db.query(RecordRow.TABLE_RECORDS, null,
          RecordRow.COL_STATUS + "=? and " + RecordRow.COL_DISMISSED + "!=? and "+RecordRow.COL_MODE+" =? and "+RecordRow.COL_STAGE+" <3 ",
          new String[] { String.valueOf(2), String.valueOf(1), String.valueOf(5) }, null, null, RecordRow.COL_CREATED_AT + " DESC");
      while (cursor.moveToNext()) {
        RecordRow row = new RecordRow();
        row.setNumber(cursor.getInt(cursor.getColumnIndex(RecordRow.COL_NUMBER)));
        row.setSource(cursor.getInt(cursor.getColumnIndex(RecordRow.COL_SOURCE)));
        row.setName(cursor.getString(cursor.getColumnIndex(RecordRow.COL_NAME)));
        row.setInfo(cursor.getString(cursor.getColumnIndex(RecordRow.COL_INFO)));
        row.setVideoId(cursor.getString(cursor.getColumnIndex(RecordRow.COL_VIDEO_ID)));
        row.setText(cursor.getString(cursor.getColumnIndex(RecordRow.COL_TEXT)));
        row.setKind(cursor.getInt(cursor.getColumnIndex(RecordRow.COL_KIND)));
        row.setStatus(cursor.getInt(cursor.getColumnIndex(RecordRow.COL_STATUS)));

        row.setMode(cursor.getInt(cursor.getColumnIndex(RecordRow.COL_MODE)));
        row.setDismissed(cursor.getInt(cursor.getColumnIndex(RecordRow.COL_DISMISSED)));
        row.setStage(cursor.getInt(cursor.getColumnIndex(RecordRow.COL_STAGE)));
        row.setTotal(cursor.getInt(cursor.getColumnIndex(RecordRow.COL_TOTAL)));
        row.setProgress(cursor.getInt(cursor.getColumnIndex(RecordRow.COL_PROGRESS)));
        row.setCompleted(cursor.getInt(cursor.getColumnIndex(RecordRow.COL_COMPLETED)));
        row.setCreatedAt(cursor.getLong(cursor.getColumnIndex(RecordRow.COL_CREATED_AT)));
        rows.add(row);
      }
    } catch (Exception e) {

    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }

    return rows;
  }

  /**
   * True when at least one TABLE_RECORDS row has this video id. It selects one column only to test
   * for existence, and any failure yields false.
   */
  public boolean containsRecord(String videoId) {
    boolean found=false;
    SQLiteDatabase db = dbHelper.getReadableDatabase();
    String sql="select "+RecordRow.COL_NUMBER+" from "+RecordRow.TABLE_RECORDS+" where " +RecordRow.COL_VIDEO_ID+"=?";
    Cursor cursor = null;
    try {
      cursor =  db.rawQuery(sql, new String[]{videoId});
      found=cursor.moveToNext();
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return found;
  }

  /**
   * True only when the delete removed at least one row. It returns false both when nothing matched
   * and when the delete threw.
   */
  public boolean deleteRecord(String videoId) {
    boolean deleted = true;
    SQLiteDatabase db = dbHelper.getReadableDatabase();
    try {
      if (db.delete(RecordRow.TABLE_RECORDS, RecordRow.COL_VIDEO_ID + "=?", new String[] { videoId })<=0){
        deleted=false;
      }
    } catch (Exception e) {
      e.printStackTrace();
      deleted=false;
    }
    return deleted;
  }

  /**
   * Sets COL_COMPLETED to 1 for every TABLE_RECORDS row with this video id. Nothing changes if
   * none match.
   */
  public void markCompleted(String videoId) {
    SQLiteDatabase db = dbHelper.getReadableDatabase();
    try {
      ContentValues contentValues = new ContentValues();
      contentValues.put(RecordRow.COL_COMPLETED, Integer.valueOf(1));
      db.update(RecordRow.TABLE_RECORDS, contentValues, RecordRow.COL_VIDEO_ID + "=?", new String[] { videoId });
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Setting COL_DISMISSED to 1 excludes these rows from findQueued, which requires dismissed != 1.
   */
  public void markDismissed(String videoId) {
    SQLiteDatabase db = dbHelper.getReadableDatabase();
    try {
      ContentValues contentValues = new ContentValues();
      contentValues.put(RecordRow.COL_DISMISSED, Integer.valueOf(1));
      db.update(RecordRow.TABLE_RECORDS, contentValues, RecordRow.COL_VIDEO_ID + "=?", new String[] { videoId });
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Never returns null. When no row matches or the query fails, the caller gets a freshly
   * constructed RecordRow with only its default field values.
   */
  public RecordRow findRecord(String videoId) {
    Cursor cursor = null;
    RecordRow record = new RecordRow();
    SQLiteDatabase db = dbHelper.getReadableDatabase();
    try {
      cursor = db.query(RecordRow.TABLE_RECORDS, null, RecordRow.COL_VIDEO_ID + "=?", new String[] { videoId }, null, null, null);
      // Each matching row overwrites the same object, so if several rows share the video id, the
      // last one in cursor order wins.
      while (cursor.moveToNext()) {
        record.setNumber(cursor.getInt(cursor.getColumnIndex(RecordRow.COL_NUMBER)));
        record.setSource(cursor.getInt(cursor.getColumnIndex(RecordRow.COL_SOURCE)));
        record.setName(cursor.getString(cursor.getColumnIndex(RecordRow.COL_NAME)));
        record.setInfo(cursor.getString(cursor.getColumnIndex(RecordRow.COL_INFO)));
        record.setVideoId(cursor.getString(cursor.getColumnIndex(RecordRow.COL_VIDEO_ID)));
        record.setText(cursor.getString(cursor.getColumnIndex(RecordRow.COL_TEXT)));
        record.setKind(cursor.getInt(cursor.getColumnIndex(RecordRow.COL_KIND)));
        record.setStatus(cursor.getInt(cursor.getColumnIndex(RecordRow.COL_STATUS)));

        record.setMode(cursor.getInt(cursor.getColumnIndex(RecordRow.COL_MODE)));
        record.setDismissed(cursor.getInt(cursor.getColumnIndex(RecordRow.COL_DISMISSED)));
        record.setStage(cursor.getInt(cursor.getColumnIndex(RecordRow.COL_STAGE)));
        record.setTotal(cursor.getInt(cursor.getColumnIndex(RecordRow.COL_TOTAL)));
        record.setProgress(cursor.getInt(cursor.getColumnIndex(RecordRow.COL_PROGRESS)));
        record.setCompleted(cursor.getInt(cursor.getColumnIndex(RecordRow.COL_COMPLETED)));
        record.setCreatedAt(cursor.getLong(cursor.getColumnIndex(RecordRow.COL_CREATED_AT)));
      }

    } catch (Exception e) {

    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return record;
  }
}
