/*
 * Wraps the project's JSON description for scripts. The constructor loads it through Project.info,
 * and setRalravexScriptJsonGroup and setSettingLists each replace one part of it from a JSON
 * string. toJson hands the whole object back as a native JS value.
 */
package top.ralravex.script.js;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeJSON;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

import top.ralravex.script.project.Project;

public class RalravexScriptJson {
    public static Object secondArgOrNull(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
        // args must not be null; with zero or one argument the result is null.
        return args.length > 1 ? args[1] : null;  // 如果数组中至少有两个元素，返回第二个元素
    }

   public Context ctx;         // 定义一个上下文对象

   // 初始化DeekeScriptJson对象
   public top.ralravex.script.project.json.RalravexScriptJson ralravexScriptJson = null;
   public RalravexScriptJson(android.content.Context context, Context ctx) {
      this.ralravexScriptJson = Project.info(context);

      this.ctx = ctx;
   }
    // 清除JSON数据的方法
    public void clear() {
        Project.clear();
    }

    // 设置分组信息的方法
    public boolean setRalravexScriptJsonGroup(String json) {
        Gson gs = new Gson();
        top.ralravex.script.project.json.RalravexScriptJson ralravexScriptJson = gs.fromJson(json, top.ralravex.script.project.json.RalravexScriptJson.class);
        // Only the groups are taken from the parsed input, and every other field in the string is
        // ignored. Malformed JSON makes Gson throw; otherwise the method returns true.
        this.ralravexScriptJson.setGroups(ralravexScriptJson.getGroups());
        return true;
    }

    // 设置设置列表的方法
    public boolean setSettingLists(String json) {
        Gson gs = new Gson();
        // Only the setting lists are copied. The null-input behavior matches
        // setRalravexScriptJsonGroup.
        top.ralravex.script.project.json.RalravexScriptJson ralravexScriptJson = gs.fromJson(json, top.ralravex.script.project.json.RalravexScriptJson.class);
        this.ralravexScriptJson.setSettingLists(ralravexScriptJson.getSettingLists());
        return true;
    }

    // 将JSON数据转换为JS对象的方法
    public Object toJson() {
        Gson gs = new GsonBuilder().setPrettyPrinting().create();
        String jsonOut = gs.toJson(this.ralravexScriptJson);
        Context ctx = this.ctx;
        ScriptableObject scope = ctx.initStandardObjects();
        // Gson omits null fields by default, so they are absent from the resulting JS object, and
        // pretty printing does not change the parsed value. A new standard scope is built on every
        // call, so the result's prototypes come from that scope rather than the script's.
        return NativeJSON.parse(ctx, scope, jsonOut, new DispatchCallable(0));
    }
}
