/*
 * Mapping function that casts its argument to g_2 and returns Storage.mapPreferences of it.
 */
package top.ralravex.script.js;

import O4.e_2;
import e0.g_2;

/**
 * 把存储数据交给 Storage 处理的映射函数
 */
public final class StorageResultMapper implements e_2 {
    @Override
    public final Object apply(Object obj) {
        return Storage.mapPreferences((g_2) obj);
    }
}
