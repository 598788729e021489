/*
 * Int-valued shared flow that reads its value from the last replayed item. The read and the add in
 * increment happen under the same object lock, so concurrent increments do not lose updates.
 */
package app.flow;

public final class IntCounterFlow extends s5.p_2 implements s5.s_2 {
    public IntCounterFlow(int i, int i2, int i3) {
        super(i, i2, i3);
    }

    public final void increment(int i) {
        synchronized (this) {
            o(((Number) getLastReplayedLocked()).intValue() + i);
        }
    }

    @Override
    public final Object getValue() {
        Number number;
        synchronized (this) {
            number = (Number) getLastReplayedLocked();
        }
        return Integer.valueOf(number.intValue());
    }
}
