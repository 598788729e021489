/*
 * A job whose exception-handling flag is fixed at construction by walking up its parent chain, and
 * which reports true for cancel-complete.
 */
package app.coroutine;

public class SupervisorJob extends Job implements ApiClient {
   public final boolean handlesException;

   public SupervisorJob(ParentState parent) {
      super(true);
      // Attaches to the parent before the walk, because the walk starts from the handle returned
      // by getParentHandle.
      this.initParent(parent);
      boolean handles;
      // Exceptions are handled here if any job up the parent chain handles them.
      search: {
         // The walk stops at a handle that is not a ChildHandle or that has no job. For example, a
         // parent that reports false with a grandparent that reports true gives true, while a
         // chain with no handling ancestor gives false.
         DisposableHandle parentHandle = this.getParentHandle$kotlinx_coroutines_core();
         ChildHandle node;
         if (parentHandle instanceof ChildHandle) {
            node = (ChildHandle)parentHandle;
         } else {
            node = null;
         }
         if (node != null) {
            Job job = node.getJob();
            if (job != null) {
               do {
                  if (job.getHandlesException$kotlinx_coroutines_core()) {
                     handles = true;
                     // The labelled break skips the false assignment below.
                     break search;
                  }

                  parentHandle = job.getParentHandle$kotlinx_coroutines_core();
                  if (parentHandle instanceof ChildHandle) {
                     node = (ChildHandle)parentHandle;
                  } else {
                     node = null;
                  }
                  if (node == null) {
                     break;
                  }

                  job = node.getJob();
               } while(job != null);
            }
         }

         handles = false;
      }

      this.handlesException = handles;
   }

   @Override
   public boolean getHandlesException$kotlinx_coroutines_core() {
      return this.handlesException;
   }

   @Override
   public boolean getOnCancelComplete$kotlinx_coroutines_core() {
      // Always reports true, unlike handlesException, which depends on the parent chain.
      return true;
   }
}
