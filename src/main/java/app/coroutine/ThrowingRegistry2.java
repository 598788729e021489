package app.coroutine;

import app.task.ErrorThrower;
import callback.PairConsumer;
import kotlin.collections.c_2;

public final class ThrowingRegistry2 implements PairConsumer {
    public static final ThrowingRegistry2 INSTANCE = new ThrowingRegistry2();

    static {
        // Runs once on class load. Entries nest seven deep: value 1 innermost, then tags 2 through
        // 7 outward.
        ErrorThrower.freeze(ErrorThrower.singleEntry(FieldTag.class,
                ErrorThrower.tagged(ErrorThrower.singleEntry(FieldTag.class,
                ErrorThrower.tagged(ErrorThrower.singleEntry(FieldTag.class,
                ErrorThrower.tagged(ErrorThrower.singleEntry(FieldTag.class,
                ErrorThrower.tagged(ErrorThrower.singleEntry(FieldTag.class,
                ErrorThrower.tagged(ErrorThrower.singleEntry(FieldTag.class,
                ErrorThrower.tagged(ErrorThrower.singleEntry(FieldTag.class, new FieldTagValue(1)), 2)), 3)), 4)), 5)), 6)), 7)));
    }

    /**
     * Never returns normally. Every call throws what c_2.b builds from value, and target is
     * ignored.
     */
    @Override // PairConsumer
    public final void accept(Object value, Object target) {
        throw c_2.b(value);
    }
}
