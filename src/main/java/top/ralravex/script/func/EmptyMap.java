package top.ralravex.script.func;

import java.util.Map;

/**
 * 空实现，所有查询均返回 null 或 false。
 */
public final class EmptyMap extends prefs.StorageRecord {

    /**
     * asMap returns null, not an empty map, so callers must check for null.
     */
    @Override
    public Map asMap() {
        return null;
    }

    @Override
    public Object get(prefs.CommitRetryTask id) {
        return null;
    }

    @Override
    public boolean contains(prefs.CommitRetryTask id) {
        return false;
    }
}
