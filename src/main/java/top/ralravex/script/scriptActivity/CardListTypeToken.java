/*
 * Gives Gson the generic type ArrayList<Map<String, Object>>, so a JSON array can be read as a
 * list of maps.
 */
package top.ralravex.script.scriptActivity;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Map;

//统计数据结构类型
class CardListTypeToken extends TypeToken<ArrayList<Map<String, Object>>> {
    final StatisticsActivity activity;

    public CardListTypeToken(StatisticsActivity activity) {
        // The protected TypeToken constructor reads the type argument from this subclass's generic
        // superclass.
        super();
        this.activity = activity;
    }
}
