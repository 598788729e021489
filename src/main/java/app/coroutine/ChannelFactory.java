/*
 * Maps a requested capacity and overflow policy to a QueueChannel or DroppingQueueChannel; -2, -1,
 * 0 and Integer.MAX_VALUE are treated as special capacities.
 */
package app.coroutine;

import app.channels.ChannelDefaults;
import app.channels.DroppingQueueChannel;
import app.channels.QueueChannel;

public abstract class ChannelFactory {
    public static QueueChannel createChannel(int capacity, int onBufferOverflow, int bufferedChannelStrategy) {
        // bit 2 of the mask means onBufferOverflow was not given, so the default applies
        if ((bufferedChannelStrategy & 2) != 0) {
            onBufferOverflow = 1;
        }
        if (capacity != -2) {
            if (capacity != -1) {
                if (capacity == 0) {
                    return onBufferOverflow == 1 ? new QueueChannel(0, null) : new DroppingQueueChannel(1, onBufferOverflow, null);
                }
                // Integer.MAX_VALUE ignores the overflow value and always gives an unbounded
                // QueueChannel.
                if (capacity == Integer.MAX_VALUE) {
                    return new QueueChannel(Integer.MAX_VALUE, null);
                }
                // Example: capacity 5, overflow 3, mask 0 gives DroppingQueueChannel(5, 3); the
                // same call with mask 2 forces overflow to 1 and gives QueueChannel(5).
                return onBufferOverflow == 1 ? new QueueChannel(capacity, null) : new DroppingQueueChannel(capacity, onBufferOverflow, null);
            } else if (onBufferOverflow != 1) {
                throw new IllegalArgumentException("CONFLATED capacity cannot be used with non-default onBufferOverflow".toString());
            } else {
                return new DroppingQueueChannel(1, 2, null);
            }
        } else if (onBufferOverflow == 1) {
            // Capacity -2 with overflow 1 takes the default capacity from ChannelDefaults; any
            // other overflow gives a one-slot DroppingQueueChannel.
            return new QueueChannel(ChannelDefaults.FACTORY.getCHANNEL_DEFAULT_CAPACITY$kotlinx_coroutines_core(), null);
        } else {
            return new DroppingQueueChannel(1, onBufferOverflow, null);
        }
    }
}
