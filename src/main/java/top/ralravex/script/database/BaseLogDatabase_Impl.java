package top.ralravex.script.database;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.logs.LogDao;
import app.logs.LogSource;

import app.database.LogDatabaseCallback;

import y0.D_2;
import y0.l_2;

public final class BaseLogDatabase_Impl extends BaseLogDatabase {
   public volatile LogSource logDaoImpl;

   @Override
   public final l_2 a() {
      HashMap map = new HashMap(0);
      HashMap otherMap = new HashMap(0);
      // Both maps are empty and the only table listed is logs.
      return new l_2(this, map, otherMap, new String[]{"logs"});
   }

   @Override
   public final D_2 b() {
      return new LogDatabaseCallback(this);
   }

   @Override
   public final List c(LinkedHashMap map) {
      // No auto migrations are returned for any input.
      return new ArrayList();
   }

   @Override
   public Set<Class<Object>> getRequiredAutoMigrationSpecs() {
      HashSet<Class<Object>> specs = new HashSet<Class<Object>>();
      return specs;
   }

   @Override
   public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
      HashMap<Class<?>, List<Class<?>>> converters = new HashMap<Class<?>, List<Class<?>>>();
      // The only required type converters are those LogSource reports for LogDao.
      converters.put(LogDao.class, LogSource.getRequiredConverters());
      return converters;
   }

   @Override
   public final LogDao getLogDao() {
      // The volatile field is read without locking; only the first caller under the lock creates
      // the LogSource, so all callers share one instance.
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
