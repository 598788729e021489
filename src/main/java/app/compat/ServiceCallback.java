/*
 * Callback told when a change listener connects and disconnects.
 */
package app.compat;

import listeners.ChangeListener;

public interface ServiceCallback {
   void onConnected(ChangeListener listener);

   void onDisconnected(ChangeListener listener);
}
