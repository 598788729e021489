/*
 * Forwards one int to a LogWindowManager setter picked by mode, so the call can be posted as a
 * Runnable. Modes 0 to 3 pick title text size, title text color, background color and text size,
 * and anything else sets text color.
 */
package top.ralravex.script.js;

public final class LogWindowIntAction implements Runnable{
	public final int mode;
	public final LogWindowManager manager;
	public final int value;
	
	public LogWindowIntAction(LogWindowManager manager,int value,int mode){
		this.mode = mode;
		this.manager = manager;
		this.value = value;
	}
	
	@Override
	public final void run(){
      switch(this.mode){
      	case 0:
      	 LogWindowManager.applyTitleTextSize(manager,value);
      	 break;
      	 case 1:
      	 LogWindowManager.applyTitleTextColor(manager,value);
      	 break;
      	 case 2:
      	 LogWindowManager.applyBackgroundColor(manager,value);
      	 break;
      	 case 3:
      	 LogWindowManager.applyTextSize(manager,value);
      	 break;
      	 default:
      	 LogWindowManager.applyTextColor(manager,value);
      	 break;
      }
	}
}
