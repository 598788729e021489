/*
 * Routes touch events by mode: 0 and 1 go to the LogWindowManager title and resize handlers, whose
 * result decides whether the event is consumed. Other modes update a k3.i_2 on finger lift and
 * never consume the event.
 */
package top.ralravex.script.js;

import android.view.MotionEvent;
import android.view.View;

public final class TouchHandler implements View.OnTouchListener {
	public final int mode;
	public final Object target;
	
	public TouchHandler(Object target,int mode){
		this.mode = mode;
		this.target = target;
	}
	
	@Override
	public final boolean onTouch(View v, MotionEvent event){
		 switch(this.mode){
		 	case 0:
		   LogWindowManager manager = (LogWindowManager)this.target;
		   return LogWindowManager.handleTitleTouch(manager,v,event);
		 	case 1:
		 	 LogWindowManager dis = (LogWindowManager)this.target;
		 	 return LogWindowManager.handleResizeTouch(dis,v,event);
		 	default:
		   k3.i_2 curr = (k3.i_2)this.target;
	     // Action 1 is MotionEvent.ACTION_UP; m is cleared before u runs only when more than 300
	     // ms have passed since o, or o lies ahead of the clock.
	     if(event.getAction() == 1){
	      long diff = System.currentTimeMillis() - curr.o;
	      if(diff < 0 || diff > 300){
	       curr.m = false;
	      }
	      curr.u();
	      curr.m = true;
	        curr.o = System.currentTimeMillis();
	      }
	     return false;
		 }
	}
}
