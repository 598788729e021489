/*
 * Dispatches by mode to a LogWindowManager call: 0 runs runShow, 1 calls myHide, and any other
 * value runs scrollToBottom.
 */
package top.ralravex.script.js;

public final class LogWindowAction implements Runnable{
	public final int mode;
	public final LogWindowManager manager;
	
	public LogWindowAction(LogWindowManager manager,int mode){
		this.mode = mode;
		this.manager = manager;
	}
	
	@Override
	public final void run(){
		switch(this.mode){
			case 0:
			 LogWindowManager.runShow(manager);
			 break;
			case 1:
			 manager.myHide();
			 break;
			default:
			 LogWindowManager.scrollToBottom(manager);
      	     break;
      }
	}
}
