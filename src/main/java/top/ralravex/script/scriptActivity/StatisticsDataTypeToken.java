/*
 * Describes ArrayList<Map<String, Object>> to Gson; the subclass keeps those generic arguments at
 * runtime.
 */
package top.ralravex.script.scriptActivity;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Map;

//统计数据结构类型
class StatisticsDataTypeToken extends TypeToken<ArrayList<Map<String, Object>>> {
    final StatisticsActivity activity;

    public StatisticsDataTypeToken(StatisticsActivity activity) {
        super();
        this.activity = activity;
    }
}
