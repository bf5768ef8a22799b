package com.cysanor.framework.core.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/**
 * The central cache of the 1.x app: one SQLite file, table cache(key TEXT PRIMARY KEY, data BLOB),
 * each data a Java-serialized object. The manager holds the one open connection its readers share;
 * onStop closes it.
 */
public class CrCentralCacheManager
{
    public static final String DATABASE_NAME = "CrCentralCache.db";

    private static CrCentralCacheManager instance;

    private final Context context;
    private SQLiteDatabase database;

    private CrCentralCacheManager(Context context)
    {
        this.context = context.getApplicationContext();
    }

    public static synchronized CrCentralCacheManager getInstance(Context context)
    {
        if (instance == null || instance.context != context.getApplicationContext()) instance = new CrCentralCacheManager(context);
        return instance;
    }

    /**
     * The cache opened read-only, or null when this install never had one.
     */
    public synchronized SQLiteDatabase getDatabase()
    {
        if (database == null || !database.isOpen())
        {
            File file = context.getDatabasePath(DATABASE_NAME);
            if (!file.exists()) return null;
            database = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        }
        return database;
    }

    public synchronized void onStop()
    {
        if (database != null) database.close();
        database = null;
    }
}
