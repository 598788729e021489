package top.ralravex.script.database;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import app.logs.LogDao;

public abstract class BaseLogDatabase extends RoomDatabase {
    public static volatile BaseLogDatabase instance;

    public static BaseLogDatabase getDatabase(Context context) {
        // Double-checked locking on the class with a volatile field; the application context is
        // used so no activity is held by the database.
        if (instance == null) {
            synchronized (BaseLogDatabase.class) {
                if (instance == null) {
                    instance = Room.databaseBuilder(context.getApplicationContext(), BaseLogDatabase.class, "ralravex_script_log.db")
                            .build();
                }
            }
        }
        return instance;
    }

    public abstract LogDao getLogDao();
}
