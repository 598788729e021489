package app.coroutine;

import java.io.Serializable;

public final class SerializableState extends StateBase implements Serializable {
    /**
     * Transient, so it is never serialized and comes back null after deserialization.
     */
    public transient ApiClient session;
}
