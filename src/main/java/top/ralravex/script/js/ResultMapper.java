package top.ralravex.script.js;

public final class ResultMapper implements Q4.e_2{
 
 /**
  * Each record must be an e0.g_2, else ClassCastException; the result is whatever Storage.clearAll
  * returns.
  */
 @Override
  public final Object apply(Object record) {
       e0.g_2 stored = (e0.g_2) record;
       return Storage.clearAll(stored);
   }
}
