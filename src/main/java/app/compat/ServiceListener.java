/*
 * Callback told when a change listener attaches and detaches.
 */
package app.compat;

import listeners.ChangeListener;

public interface ServiceListener {
   void onAttach(ChangeListener listener);

   void onDetach(ChangeListener listener);
}
