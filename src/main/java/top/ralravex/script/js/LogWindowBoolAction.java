/*
 * Passes a boolean to a LogWindowManager call chosen by mode: 0 goes to applyClickable, and every
 * other value, listed first as default, goes to refreshLogDisplay.
 */
package top.ralravex.script.js;

public final class LogWindowBoolAction implements Runnable{
  public final int mode;
  public final LogWindowManager manager;
  public final boolean flag;

  public LogWindowBoolAction(LogWindowManager manager,boolean flag,int mode){
    this.mode = mode;
    this.manager = manager;
    this.flag = flag;
  }

  @Override
  public final void run(){
   switch(this.mode){
    default:
     LogWindowManager.refreshLogDisplay(manager,flag);
     break;
    case 0:
     LogWindowManager.applyClickable(manager,flag);
     break;
    }
  }
}
