package app.pool;

/**
 * Handed by ActionRunner 6 to AppHelper.buildPreference, which passes it on to the change listeners
 * of select and checkbox rows (PageParamSummaryHolder). It carries only its kind; nothing reads
 * more of it.
 */
public final class ObjectPool {
   public final int kind;

   public ObjectPool(int kind) {
      this.kind = kind;
   }
}
