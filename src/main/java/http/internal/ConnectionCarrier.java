/*
 * Declares a connection holder's route handle, failure reporting per task, halting of new streams
 * and cancellation.
 */
package http.internal;

import http.DisposableHandle;

import net.soltezo.Task;

import java.io.IOException;

public interface ConnectionCarrier {
    DisposableHandle getRoute();
    void onFailure(Task task, IOException ioException);
    void noNewStreams();
    void cancel();
}
