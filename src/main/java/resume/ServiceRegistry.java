package resume;

import java.util.ServiceLoader;

import kotlin.sequences.SequencesKt;

public abstract class ServiceRegistry {
    /**
     * Always 0, whatever providers are loaded.
     */
    public static final int stability;

    static {
        stability = 0;
        // providers are loaded eagerly; the array itself is not kept
        ServiceProvider[] services = SequencesKt.toList(SequencesKt.asSequence(ServiceLoader.load(ServiceProvider.class, ServiceProvider.class.getClassLoader())
                .iterator())).toArray(new ServiceProvider[0]);
    }
}
