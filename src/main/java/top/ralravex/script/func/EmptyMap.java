package top.ralravex.script.func;

import androidx.datastore.preferences.core.Preferences;

import java.util.Map;

/**
 * 空实现，所有查询均返回 null 或 false。
 */
public final class EmptyMap extends Preferences {

    /**
     * asMap returns null, not an empty map, so callers must check for null.
     */
    @Override
    public Map<Preferences.Key<?>, Object> asMap() {
        return null;
    }

    @Override
    public <T> T get(Preferences.Key<T> id) {
        return null;
    }

    @Override
    public <T> boolean contains(Preferences.Key<T> id) {
        return false;
    }
}
