/*
 * Extends the parent's reader database with a private SQLite file. The file holds one IDTech
 * audio-jack profile and a one-row flag that says whether to connect with that profile.
 * initializeDB must run first so that both tables exist. Every other method that touches the file
 * opens it, does one read or write and closes it, so no connection is kept. The profile also lives
 * in memory: setProfile or updateProfileFromDB fills it, and insertResultIntoDB writes that copy
 * out.
 */
package com.sf.upos.reader.idtech.kernel;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import IDTech.MSR.XMLManager.StructConfigParameters;

import com.sf.upos.reader.infinite.ProfileDatabaseInfinite;

/**
 * The reader database of ProfileDatabaseInfinite plus the IDTech audio-jack profile found by
 * auto-configuration: the profile itself, kept in table profiles, and whether readers should
 * connect with it instead of loading the XML configuration.
 */
public class ProfileDatabase extends ProfileDatabaseInfinite {

    private static final String DB_NAME = "IDTECH.AutoConfig";
    private static final String DB_TABLE_PROFILE = "profiles";
    private static final String DB_TABLE_USE_PROFILE = "use_profile";

    private final Context context;
    /**
     * Null until setProfile or a successful updateProfileFromDB fills it. insertResultIntoDB reads
     * its getters, so it must be set before that call.
     */
    private StructConfigParameters profile;

    public ProfileDatabase(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void initializeDB() {
        // The parent's tables are created first, then this class's two tables. IF NOT EXISTS makes
        // repeated calls harmless and keeps the stored rows.
        super.initializeDB();
        SQLiteDatabase db = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
        db.execSQL("CREATE TABLE IF NOT EXISTS " + DB_TABLE_PROFILE
                + " (model TEXT, frequence INTEGER, direction INTEGER, baud INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + DB_TABLE_USE_PROFILE + " (enabled INTEGER)");
        db.close();
    }

    public boolean getIsUseAutoConfigProfile() {
        SQLiteDatabase db = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
        Cursor cursor = db.rawQuery("SELECT enabled FROM " + DB_TABLE_USE_PROFILE, null);
        // An empty table, as before checkOnUseAutoConfigProfile has ever run, reads as false; only
        // a stored 1 reads as true.
        boolean use = cursor.moveToFirst() && cursor.getInt(0) == 1;
        cursor.close();
        db.close();
        return use;
    }

    public void checkOnUseAutoConfigProfile() {
        SQLiteDatabase db = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
        // Deleting before inserting keeps the table at a single row, so the first-row read in
        // getIsUseAutoConfigProfile sees this value.
        db.execSQL("DELETE FROM " + DB_TABLE_USE_PROFILE);
        db.execSQL("INSERT INTO " + DB_TABLE_USE_PROFILE + " (enabled) VALUES (?)", new Object[]{1});
        db.close();
    }

    public StructConfigParameters getProfile() {
        return profile;
    }

    public void setProfile(StructConfigParameters profile) {
        this.profile = profile;
    }

    /** Stores the current profile as the only one. */
    public void insertResultIntoDB() {
        SQLiteDatabase db = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
        // Uses the same delete-then-insert pattern, so only the newest profile survives, and that
        // is the row updateProfileFromDB reads back.
        db.execSQL("DELETE FROM " + DB_TABLE_PROFILE);
        db.execSQL("INSERT INTO " + DB_TABLE_PROFILE + " (model, frequence, direction, baud) VALUES (?, ?, ?, ?)",
                new Object[]{profile.getModelNumber(), profile.getFrequenceOutput(), profile.getDirectionOutputWave(),
                        profile.getBaudRate()});
        db.close();
    }

    /** Loads the stored profile; false when there is none. */
    public boolean updateProfileFromDB() {
        SQLiteDatabase db = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
        Cursor cursor = db.rawQuery("SELECT model, frequence, direction, baud FROM " + DB_TABLE_PROFILE, null);
        // When no row exists, the in-memory profile is left as it was rather than cleared, and
        // false is returned.
        boolean found = cursor.moveToFirst();
        if (found) {
            profile = new StructConfigParameters();
            profile.setModelNumber(cursor.getString(0));
            profile.setFrequenceOutput(cursor.getInt(1));
            profile.setDirectionOutputWave(cursor.getInt(2));
            profile.setBaudRate(cursor.getInt(3));
        }
        cursor.close();
        db.close();
        return found;
    }
}
