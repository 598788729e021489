/*
 * Room database base class for the log store, with one process-wide instance built lazily; the
 * subclass supplies the DAO.
 */
package top.ralravex.script.database;

import app.coroutine.LogDatabaseBuilder;

import android.content.Context;

import androidx.room.RoomDatabase;

import app.logs.LogDao;

public abstract class BaseLogDatabase extends RoomDatabase {
    public static volatile BaseLogDatabase instance;

    public static BaseLogDatabase getDatabase(Context context) {
        // Double-checked locking on the class with a volatile field. The application context keeps
        // the singleton from holding an Activity.
        if (instance == null) {
            synchronized (BaseLogDatabase.class) {
                if (instance == null) {
                    instance = LogDatabaseBuilder.create(context.getApplicationContext())
                            .build();
                }
            }
        }
        return instance;
    }

    public abstract LogDao getLogDao();
}
