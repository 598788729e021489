package app.coroutine;

import app.task.ErrorThrower;
import callback.PairConsumer;
import kotlin.collections.c_2;

public final class ThrowingRegistry1 implements PairConsumer {
    public static final ThrowingRegistry1 INSTANCE = new ThrowingRegistry1();


    static {
        // Runs once on class load. Entries nest three deep: value 1 innermost, wrapped with tags
        // 2, then 3.
        ErrorThrower.freeze(ErrorThrower.singleEntry(FieldTag.class,
                ErrorThrower.tagged(ErrorThrower.singleEntry(FieldTag.class,
                ErrorThrower.tagged(ErrorThrower.singleEntry(FieldTag.class, new FieldTagValue(1)), 2)), 3)));
    }

    /**
     * Never returns normally. Every call ends in a throw built from value, and target is ignored.
     */
    @Override // PairConsumer
    public final void accept(Object value, Object target) {
        throw c_2.b(value);
    }
}
