package app.coroutine;

import app.task.ErrorThrower;
import callback.PairConsumer;
import java.util.Collections;
import java.util.HashMap;
import kotlin.collections.c_2;

public final class ThrowingRegistry4 implements PairConsumer {
    public static final ThrowingRegistry4 INSTANCE = new ThrowingRegistry4();


    static {
        // Entries nest eleven deep (value 1, then tags 2 to 11), copied into a HashMap and wrapped
        // read-only.
        Collections.unmodifiableMap(new HashMap<>(ErrorThrower.singleEntry(FieldTag.class,
                ErrorThrower.tagged(ErrorThrower.singleEntry(FieldTag.class,
                ErrorThrower.tagged(ErrorThrower.singleEntry(FieldTag.class,
                ErrorThrower.tagged(ErrorThrower.singleEntry(FieldTag.class,
                ErrorThrower.tagged(ErrorThrower.singleEntry(FieldTag.class,
                ErrorThrower.tagged(ErrorThrower.singleEntry(FieldTag.class,
                ErrorThrower.tagged(ErrorThrower.singleEntry(FieldTag.class,
                ErrorThrower.tagged(ErrorThrower.singleEntry(FieldTag.class,
                ErrorThrower.tagged(ErrorThrower.singleEntry(FieldTag.class,
                ErrorThrower.tagged(ErrorThrower.singleEntry(FieldTag.class,
                ErrorThrower.tagged(ErrorThrower.singleEntry(FieldTag.class, new FieldTagValue(1)), 2)), 3)), 4)), 5)), 6)),
                7)), 8)), 9)), 10)), 11))));
        // Only this single entry with value 12 is frozen.
        ErrorThrower.freeze(ErrorThrower.singleEntry(FieldTag.class, new FieldTagValue(12)));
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
