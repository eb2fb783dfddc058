/*
 * Opens global_sightings.db through SQLiteOpenHelper and leaves table creation and upgrades to
 * cupboard, which builds tables for the entity classes registered with it.
 */
package com.welletro.justbirds.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welletro.justbirds.model.db.GlobalSighting;

import nl.qbusict.cupboard.CupboardFactory;

/**
 * Cache of everyone's sightings for the global map, kept by cupboard in a database of its own.
 */
public class GlobalSightingsDatabase extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "global_sightings.db";
    private static final int DATABASE_VERSION = 1;

    static {
        // Registration runs when this helper class loads, so it is in place before onCreate or
        // onUpgrade; cupboard only builds tables for registered classes.
        CupboardFactory.cupboard().register(GlobalSighting.class);
    }

    public GlobalSightingsDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        CupboardFactory.cupboard().withDatabase(db).createTables();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // On a version bump cupboard adjusts the existing tables to the registered entities
        // instead of recreating the database.
        CupboardFactory.cupboard().withDatabase(db).upgradeTables();
    }
}
