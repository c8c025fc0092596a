/*
 * Keeps reader settings and counters in a private SQLite database: a preferences row with kb, nsr,
 * sn and kl, an environment row with ok and fail counters, and a single reversal record. Each
 * method opens the database, works, and closes it. The myDb and cursor fields are reused across
 * calls, so one instance should not be used from several threads at once. initializeDB creates the
 * tables and insertDefaults seeds one row in each counter and preference table. The update methods
 * carry no WHERE clause and rely on that single row.
 */
package com.sf.upos.reader.infinite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

public class ProfileDatabaseInfinite {

  private final static String DB_NAME = "IDTECH.AutoConfig";
  private final static String DB_TABLE_PROFILE = "profiles";
  private final static String DB_TABLE_HW = "hw";
  private final static String DB_TABLE_READER = "environment";
  private final static String DB_TABLE_PREFERENCES = "preferences";
  /**
   * Reused by every method; closeDB releases whatever is still open.
   */
  private SQLiteDatabase myDb = null;
  private Cursor cursor = null;
  Context context = null;

  public ProfileDatabaseInfinite(Context context) {
    this.context = context;
  }

  public void initializeDB() {
    myDb = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
    // CREATE TABLE IF NOT EXISTS makes repeated calls harmless; getRevers and saveRevers call this
    // every time.
    myDb.execSQL("CREATE TABLE IF NOT EXISTS " + DB_TABLE_PREFERENCES + "( kb  TEXT, nsr TEXT, sn  TEXT, kl  TEXT )");
    myDb.execSQL("CREATE TABLE IF NOT EXISTS " + DB_TABLE_READER + "( secuence_ok INTEGER, secuence_fail INTEGER)");
    myDb.execSQL("CREATE TABLE IF NOT EXISTS " + DB_TABLE_HW + "( type  TEXT, f1 TEXT, f2  TEXT, f3  TEXT )");
    myDb.execSQL("CREATE TABLE IF NOT EXISTS TBREVERS (TDATA TEXT NOT NULL)");
    myDb.close();
  }

  /**
   * Deletes then inserts exactly one row per table, so later UPDATE statements without a WHERE
   * clause hit that one row. It does not create the preferences table, so initializeDB must run
   * first. The Toast needs a looper thread.
   */
  public void insertDefaults() {
    myDb = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
    myDb.execSQL("delete from " + DB_TABLE_PREFERENCES);
    ContentValues initialValues = new ContentValues();
    initialValues.put("kb", "");
    initialValues.put("nsr", "");
    initialValues.put("sn", "00000000000");
    initialValues.put("kl", "");
    myDb.insert(DB_TABLE_PREFERENCES, null, initialValues);
    myDb.execSQL("CREATE TABLE IF NOT EXISTS " + DB_TABLE_READER + "( secuence_ok INTEGER, secuence_fail INTEGER)");
    myDb.execSQL("delete from " + DB_TABLE_READER);
    ContentValues inites = new ContentValues();
    inites.put("secuence_ok", "0");
    inites.put("secuence_fail", "0");
    myDb.insert(DB_TABLE_READER, null, inites);
    myDb.close();
    Toast leer = Toast.makeText(context, "Inicializacion DB finalizada", Toast.LENGTH_LONG);
    leer.show();
  }

  /**
   * The reversal kept by the last saveRevers, or "" when there is none.
   */
  public String getRevers() {
    String reversada = "";
    initializeDB();
    myDb = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
    cursor = myDb.rawQuery("SELECT TDATA FROM TBREVERS", null);
    if (cursor.moveToFirst()) {
      reversada = cursor.getString(0);
    }
    cursor.close();
    myDb.close();
    return reversada;
  }

  /**
   * Keeps one reversal only: it replaces the one saved before.
   */
  public void saveRevers(String tlv) {
    initializeDB();
    myDb = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
    myDb.execSQL("DELETE FROM TBREVERS");
    myDb.execSQL("INSERT INTO TBREVERS (TDATA) VALUES (?)", new Object[]{tlv});
    myDb.close();
  }

  /**
   * Increments the ok counter and returns the new value: a stored 4 is written back as 5 and 5 is
   * returned. With no row it returns 0 and the update changes nothing.
   */
  public int getNumICC() {
    int secuence_ok = 0;

    try {
      myDb = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
      cursor = myDb.query(DB_TABLE_READER, new String[]{"secuence_ok"}, null, null, null, null, null);
      if (cursor.moveToFirst()) {
        secuence_ok = cursor.getInt(0);
        secuence_ok++;
      }
      cursor.close();
      String sql = "UPDATE " + DB_TABLE_READER + " SET secuence_ok = " + String.valueOf(secuence_ok);
      myDb.execSQL(sql);
      myDb.close();

    } catch (Exception e) {
      System.out.println("Error en la consulta de los parametros: " + e.getMessage());
    }
    return secuence_ok;

  }

  public void setnsr(String inputSerial) {
    myDb = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
    // Updates every preferences row; with no row this has no effect.
    myDb.execSQL("update preferences set nsr=?", new Object[]{inputSerial});
    myDb.close();

  }

  public void setsnkb(String kb, String sn) {
    myDb = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
    myDb.execSQL("update preferences set sn=?, kb = ?", new Object[]{sn, kb});
    myDb.close();
  }

  public void setkl(String kl) {
    myDb = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
    myDb.execSQL("update preferences set kl=?", new Object[]{kl});
    myDb.close();
  }

  /**
   * Returns keys only when the stored nsr matches sn after trimming and uppercasing, so a stored "
   * ab12 " matches "AB12". Type 1 fills kb and sn, type 2 fills kl, and any other type leaves all
   * three empty.
   */
  public Map<String, String> getPreferences(String sn, int type) {
    String keycode_blt = "";
    String keycode_usb = "";
    String keycode_sn = "";
    String sn_bd = "";
    String sn_user = sn;
    try {
      myDb = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
      cursor = myDb.query(DB_TABLE_PREFERENCES, new String[]{"kb", "nsr", "sn", "kl"}, null, null, null, null,
                          null);
      if (cursor.moveToFirst()) {
        sn_bd = cursor.getString(1);
        System.out.println("SN BD: " + sn_bd + " - > received:" + sn);
        if (sn_bd != null && sn_bd.trim().toUpperCase().equals(sn_user.trim().toUpperCase())) {

          if (type == 1) {
            keycode_blt = cursor.getString(0);
            keycode_sn = cursor.getString(2);
          }
          if (type == 2) {
            keycode_usb = cursor.getString(3);
          }

          cursor.close();
          myDb.close();
        }
        else {
          cursor.close();
          myDb.close();

          // This exception is swallowed by the empty catch below, so on a mismatch the caller gets
          // the map with empty strings. The same happens when sn is null.
          throw new RuntimeException("Invalid device or device not initialized");
        }
      }

    } catch (Exception e) {
    } finally {
      // Closes whatever the early return paths or an exception left open.
      if (cursor != null && !cursor.isClosed()) {
        cursor.close();
      }
      if (myDb != null && myDb.isOpen()) {
        myDb.close();
      }
    }
    Map<String, String> data = new HashMap<String, String>();
    data.put("kb", keycode_blt);
    data.put("sn", keycode_sn);
    data.put("kl", keycode_usb);
    return data;
  }

  /**
   * Increments secuence_fail in the same way getNumICC increments secuence_ok. It returns false on
   * any exception.
   */
  public boolean updtErrReads() {
    System.out.println("Entrando a actualizar el numero de erres ");
    int secuence_Err_High = 0;
    try {
      myDb = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
      cursor = myDb.query(DB_TABLE_READER, new String[]{"secuence_fail"}, null, null, null, null, null);
      if (cursor.moveToFirst()) {
        secuence_Err_High = cursor.getInt(0);
        secuence_Err_High++;
      }
      cursor.close();
      String sql = "UPDATE " + DB_TABLE_READER + " SET secuence_fail = " + secuence_Err_High;
      System.out.println(sql);
      myDb.execSQL(sql);
      myDb.close();
      return true;
    } catch (Exception e) {
      System.out.println("Error en la consulta de los parametros: " + e.getMessage());
      return false;
    }
  }

  public boolean resetErrReads() {
    System.out.println("Resetenado el contador de errores ");
    int secuence_Err_High = 0;
    try {
      myDb = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
      String sql = "UPDATE " + DB_TABLE_READER + " SET secuence_fail = " + secuence_Err_High;
      System.out.println(sql);
      myDb.execSQL(sql);
      myDb.close();
      return true;
    } catch (Exception e) {
      System.out.println("Error en el reseteo de contadores: " + e.getMessage());
      return false;
    }
  }

  /**
   * Read-only; returns 0 when there is no row or the query fails.
   */
  public int getErrReads() {
    int secuence_Err_High = 0;
    try {
      myDb = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
      cursor = myDb.query(DB_TABLE_READER, new String[]{"secuence_fail"}, null, null, null, null, null);
      if (cursor.moveToFirst()) {
        secuence_Err_High = cursor.getInt(0);
      }
      cursor.close();

      myDb.close();
    } catch (Exception e) {
      System.out.println("Error en la consulta de los parametros: " + e.getMessage());
    }
    return secuence_Err_High;
  }

  /**
   * Resets both fields to null so a later closeDB does not act on stale handles.
   */
  public void closeDB() {
    if (cursor != null) {
      cursor.close();
    }
    if (myDb != null) {
      myDb.close();
    }
    myDb = null;
    cursor = null;
  }
}
