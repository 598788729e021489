package app.coroutine;

import app.task.ErrorThrower;
import callback.PairConsumer;
import kotlin.collections.c_2;

public final class ThrowingRegistry3 implements PairConsumer {
    public static final ThrowingRegistry3 INSTANCE = new ThrowingRegistry3();


    static {
        // Runs once on class load with a single entry holding value 1.
        ErrorThrower.freeze(ErrorThrower.singleEntry(FieldTag.class, new FieldTagValue(1)));
    }

    /**
     * Never returns normally. Every call ends in a throw, and target is ignored.
     */
    @Override // PairConsumer
    public final void accept(Object value, Object target) {
        throw c_2.b(value);
    }
}
