/*
 * Carries one of four UI jobs as a Runnable: mode picks the job, target holds the object it acts
 * on, and position and distance carry two integers. Modes 0 to 2 forward both integers to
 * LogWindowManager static methods, and any other mode scrolls through an F4.f_2.
 */
package top.ralravex.script.js;

public final class LogScrollAction implements Runnable {

   public final int mode;
   public final Object target;
   public final int position;
   public final int distance;

   public LogScrollAction(Object target,int height,int maxIterations,int mode){
       this.mode = mode;
       this.target = target;
       this.position = height;
       this.distance = maxIterations;
     }

     @Override
     public final void run(){
      switch(this.mode){
        case 0:
        int height = this.position;
        int iteration = this.distance;
        LogWindowManager manager = (LogWindowManager)this.target;
        LogWindowManager.applyPosition(manager,height,iteration);
        break;
        case 1:
        int size = this.position;
        int font = this.distance;
        LogWindowManager dis = (LogWindowManager)this.target;
        LogWindowManager.applyButtonColors(dis,size,font);
        break;
        case 2:
        int width = this.position;
        int textWidth = this.distance;
        LogWindowManager target = (LogWindowManager)this.target;
        LogWindowManager.applySize(target,width,textWidth);
        break;
        default:
        // Any mode outside 0 to 2 lands here, so target must then be an F4.f_2 or the cast throws
        // ClassCastException.
        F4.f_2 scroller = (F4.f_2)this.target;
        // Steps by half of distance until the first visible index falls below position or a can no
        // longer scroll up. The second loop mirrors this for the last visible index, with the step
        // negated.
        while((scroller.a.getFirstVisiblePosition() + 1) > this.position && scroller.a.canScrollList(-1)){
         scroller.c(this.distance / 2);
        }
        while((scroller.a.getLastVisiblePosition() - 1) < this.position && scroller.a.canScrollList(1)){
         scroller.c(-this.distance / 2);
        }
        break;
      }
   }
}
