/*
 * Concrete Room database for a single "logs" table. It tracks invalidation over that table, uses
 * LogDatabaseCallback as its open delegate, declares no auto migrations, and registers LogSource's
 * converters for LogDao. It creates one LogSource DAO lazily and reuses it. LogDatabaseCallback
 * calls initInvalidationTracker on a newly opened connection to start the tracker.
 */
package top.ralravex.script.database;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenDelegate;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;

import app.logs.LogDao;
import app.logs.LogSource;

import app.database.LogDatabaseCallback;

import kotlin.reflect.KClass;

public final class BaseLogDatabase_Impl extends BaseLogDatabase {
   public volatile LogSource logDaoImpl;

   @Override
   public final InvalidationTracker createInvalidationTracker() {
      HashMap map = new HashMap(0);
      HashMap otherMap = new HashMap(0);
      // Both maps are empty, so no shadow tables or views are mapped, and observers are told only
      // about changes to "logs".
      return new InvalidationTracker(this, map, otherMap, new String[]{"logs"});
   }

   @Override
   public final RoomOpenDelegate createOpenDelegate() {
      return new LogDatabaseCallback(this);
   }

   @Override
   public final List<Migration> createAutoMigrations(Map<KClass<? extends AutoMigrationSpec>, ? extends AutoMigrationSpec> map) {
      // Returns an empty list, so schema changes rely on other migrations or on the open delegate.
      return new ArrayList<>();
   }

   @Override
   public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
      HashSet<Class<? extends AutoMigrationSpec>> specs = new HashSet<Class<? extends AutoMigrationSpec>>();
      return specs;
   }

   @Override
   public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
      HashMap<Class<?>, List<Class<?>>> converters = new HashMap<Class<?>, List<Class<?>>>();
      // LogDao is keyed to the converter classes that LogSource reports as required.
      converters.put(LogDao.class, LogSource.getRequiredConverters());
      return converters;
   }

   @Override
   public void clearAllTables() {
      // Clears only the "logs" table.
      performClear(false, "logs");
   }

   /**
    * Lets the open delegate (LogDatabaseCallback) start the invalidation tracker on a freshly
    * opened connection.
    */
   public final void initInvalidationTracker(androidx.sqlite.SQLiteConnection connection) {
      internalInitInvalidationTracker(connection);
   }

   @Override
   public final LogDao getLogDao() {
      // The volatile read skips locking once the DAO exists. Inside the lock a second check
      // ensures only one LogSource is created, and every caller then shares it.
      if (this.logDaoImpl != null) {
         return this.logDaoImpl;
      } else {
         synchronized(this) {
            if (this.logDaoImpl == null) {
               this.logDaoImpl = new LogSource(this);
            }

            return this.logDaoImpl;
         }
      }
   }
}
