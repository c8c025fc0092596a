/*
 * SQLite store with two name/value tables: POS_DETAILS for the terminal's details and COUNTERS for
 * the RRC counter. getNewRRC reads and advances the counter within one transaction;
 * insertPOSDeatils writes details in one transaction; getPOSDetails loads them into fields read
 * through the getters. The two detail methods report a failure through iError and
 * errorDescription, cleared at the start of each call, so these belong to the last such call;
 * getNewRRC lets its exceptions propagate.
 */
package mx.tellatec.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Local store of the terminal: the POS details shown on the tickets and the counter that gives
 * each transaction its retrieval reference number (RRC).
 */
public class DBHelper extends SQLiteOpenHelper {

    private static final String TAG = DBHelper.class.getSimpleName();
    private static final String TABLE_POS_DETAILS = "POS_DETAILS";
    private static final String TABLE_COUNTERS = "COUNTERS";
    private static final String COUNTER_RRC = "RRC";
    /**
     * The highest RRC; after it the counter goes back to 1.
     */
    private static final int MAX_RRC = 999999;

    /**
     * 0 after a successful detail call, -1 after a caught exception.
     */
    private int iError;
    private String errorDescription = "";
    private String sPOSId = "";
    private String sPOSMerchant = "";
    private String sPOSRFC = "";
    private String sPOSAddress = "";

    public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // NAME is the primary key, so each name has at most one row, which the replace calls rely
        // on.
        db.execSQL("CREATE TABLE " + TABLE_POS_DETAILS + " (NAME TEXT PRIMARY KEY, VALUE TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_COUNTERS + " (NAME TEXT PRIMARY KEY, VALUE INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade drops the stored details and restarts the RRC counter at 1.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_POS_DETAILS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_COUNTERS);
        onCreate(db);
    }

    /**
     * The next retrieval reference number, 1 to 999999, then 1 again.
     */
    public synchronized String getNewRRC() {
        // synchronized keeps two callers on this instance from reading the same value; the
        // transaction makes the read and the write one step.
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // Stays 1 when no counter row exists yet or the stored value has reached MAX_RRC.
            int next = 1;
            Cursor cursor = db.rawQuery("SELECT VALUE FROM " + TABLE_COUNTERS + " WHERE NAME = ?",
                    new String[]{COUNTER_RRC});
            try {
                // A stored 41 gives 42; a stored 999999 gives 1.
                if (cursor.moveToFirst() && cursor.getInt(0) < MAX_RRC) {
                    next = cursor.getInt(0) + 1;
                }
            } finally {
                cursor.close();
            }
            ContentValues values = new ContentValues();
            values.put("NAME", COUNTER_RRC);
            values.put("VALUE", next);
            // CONFLICT_REPLACE overwrites the existing RRC row, so the first call inserts and
            // later ones update.
            db.insertWithOnConflict(TABLE_COUNTERS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            db.setTransactionSuccessful();
            // Returned without padding: 42 gives "42".
            return String.valueOf(next);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Stores each value under the name at the same index, replacing an earlier value. False, with
     * the error kept, when the store fails.
     */
    public boolean insertPOSDeatils(String[] names, String[] values) {
        clearError();
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // Extra values are ignored; a values array shorter than names throws inside the try,
            // so the whole batch rolls back and false is returned.
            for (int i = 0; i < names.length; i++) {
                ContentValues row = new ContentValues();
                row.put("NAME", names[i]);
                row.put("VALUE", values[i]);
                // replaceOrThrow throws on failure instead of returning -1, which sends it to the
                // catch.
                db.replaceOrThrow(TABLE_POS_DETAILS, null, row);
            }
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            Log.e(TAG, "insertPOSDeatils", e);
            setError(e);
            return false;
        } finally {
            // Without setTransactionSuccessful this rolls back, so a failure leaves no detail half
            // written.
            db.endTransaction();
        }
    }

    /**
     * Loads the stored POS details into the getters. Details never stored read as "". The
     * resources are not needed by this store.
     */
    public void getPOSDetails(Resources resources) {
        // The fields are not reset first, so a name with no row keeps its earlier value, "" if
        // never loaded.
        clearError();
        try {
            Cursor cursor = getReadableDatabase().rawQuery(
                    "SELECT NAME, VALUE FROM " + TABLE_POS_DETAILS, null);
            try {
                while (cursor.moveToNext()) {
                    String value = cursor.getString(1) == null ? "" : cursor.getString(1);
                    // Names other than these four are ignored.
                    switch (cursor.getString(0)) {
                        case "IDPOS": sPOSId = value; break;
                        case "POSMERCHANT": sPOSMerchant = value; break;
                        case "POSRFC": sPOSRFC = value; break;
                        case "POSADDRESS": sPOSAddress = value; break;
                        default: break;
                    }
                }
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "getPOSDetails", e);
            // Fields read before the failure keep their new values.
            setError(e);
        }
    }

    private void clearError() {
        iError = 0;
        errorDescription = "";
    }

    private void setError(Exception e) {
        iError = -1;
        // getMessage can be null, so errorDescription can be null after a failure.
        errorDescription = e.getMessage();
    }

    public int getiError() {
        return iError;
    }

    public String getErrorDescription() {
        return errorDescription;
    }

    public String getsPOSId() {
        return sPOSId;
    }

    public String getsPOSMerchant() {
        return sPOSMerchant;
    }

    public String getsPOSRFC() {
        return sPOSRFC;
    }

    public String getsPOSAddress() {
        return sPOSAddress;
    }
}
