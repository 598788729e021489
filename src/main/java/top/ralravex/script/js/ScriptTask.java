/*
 * Bundles the arguments of a blocking dialog call or a script run so they can run later as a
 * Runnable, with mode deciding how the loosely typed fields are cast. Mode 0 runs a confirm
 * dialog, mode 1 an input dialog, and any other mode runs a script through Engines.
 */
package top.ralravex.script.js;

import java.io.Serializable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import org.mozilla.javascript.Scriptable;

public final class ScriptTask implements Runnable{
   public final Object owner;//宿主对象
   public final String name;
   public final Object value;
   public final Serializable extra;//参数
   public final Object data;
   public final int mode;//模式

   public ScriptTask(Object owner,String name,String value,Serializable extra,Object data,int mode){
       this.mode = mode;
       this.owner = owner;
       this.name = name;
       this.value = value;
       this.extra = extra;
       this.data = data;
  }

   /**
    * Always builds a mode 1 task, where name carries the message and value the title, the reverse
    * of how mode 0 reads them.
    */
   public ScriptTask(Dialogs owner,Object value,String name,CountDownLatch data,StringBuilder extra){
      this.mode = 1;
      this.owner = owner;
      this.value = value;
      this.name = name;
      this.data = data;
      this.extra = extra;
    }

    @Override
    public final void run(){
      switch(this.mode){
        case 0:{
         // The casts must match what the first constructor was given, or run throws
         // ClassCastException.
         AtomicBoolean confirmed = (AtomicBoolean)this.extra;
         CountDownLatch latch = (CountDownLatch)this.data;
         String name = this.name;
         String msg = (String)this.value;
         Dialogs.runConfirm((Dialogs)this.owner,name,msg,confirmed,latch);
         break;
         }
        default:{
         String _extra = (String)this.extra;
         Scriptable _data = (Scriptable)this.data;
         Engines.runScript((Engines)this.owner,this.name,(String)this.value,_extra,_data);
         break;
         }
        case 1:{
         CountDownLatch latch = (CountDownLatch)this.data;
         StringBuilder result = (StringBuilder)this.extra;
         Object title = this.value;
         String msg = this.name;
         Dialogs.runInput((Dialogs)this.owner,title,msg,latch,result);
         break;
       }
     }
   }
 }
