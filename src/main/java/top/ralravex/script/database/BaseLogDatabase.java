package top.ralravex.script.database;

import app.coroutine.LogDatabaseBuilder;

import android.content.Context;

import app.logs.LogDao;

import y0.C_2;

public abstract class BaseLogDatabase extends C_2 {
    public static volatile BaseLogDatabase instance;

    public static BaseLogDatabase getDatabase(Context context) {
        // Double-checked locking on the class with a volatile field; the application context is
        // used so no activity is held by the database.
        if (instance == null) {
            synchronized (BaseLogDatabase.class) {
                if (instance == null) {
                    instance = (BaseLogDatabase) LogDatabaseBuilder.create(context.getApplicationContext())
                            .a();
                }
            }
        }
        return instance;
    }

    public abstract LogDao getLogDao();
}
