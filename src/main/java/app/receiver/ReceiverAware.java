/*
 * Lets a Receiver be handed to an implementing object.
 */
package app.receiver;

public interface ReceiverAware {

    void setReceiver(Receiver receiver);
}
