package app.coroutine;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import top.ralravex.script.database.BaseLogDatabase;

/**
 * The Room builder of the log database (file ralravex_script_log.db); BaseLogDatabase builds it once.
 */
public final class LogDatabaseBuilder {
    public static RoomDatabase.Builder<BaseLogDatabase> create(Context context) {
        return Room.databaseBuilder(context, BaseLogDatabase.class, "ralravex_script_log.db");
    }
}
