/*
 * Holds the project's display texts, flags, hook names and its group, bottom-menu, setting-list
 * and API lists, read through getters, plus two setters that replace the group and setting lists.
 * The getters return the live collections, so a caller that modifies one changes the shared object
 * that Project caches.
 */
package top.ralravex.script.project.json;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Gson target for ralravexScript.json. Field initial values are the defaults kept when a key is
 * absent, and the values Project returns for a missing file.
 */
public class RalravexScriptJson {
    private String name="项目名称";
    private String icon="图标";
    private String head="设置用户图标";
    private boolean debug=true; // 是否在debug模式
    private boolean showAd=true; // 是否显示广告
    private String settingTopBg="设置页面头部图片";
    private HashMap<String,Boolean> switchSetting =new HashMap<>();
    private String host="";
    private String packageName="";
    private String versionCode="1";
    private String versionName="1.0.0";
    // 监听的方法
    private HashMap<String,String> hooks=new HashMap<>();
    // 是否隐藏底部按钮
    private boolean bottomMenusHidden=false;
    private List<RalravexScriptJsonGroup> groups=new ArrayList<>();
    private final List<RalravexScriptJsonBottomMenu> bottomMenus=new ArrayList<>();
    private List<RalravexScriptJsonSettingList> settingLists=new ArrayList<>();
    /**
     * Has no initializer, so unlike the other lists getApis returns null when the JSON omits the
     * key.
     */
    private List<RalravexScriptJsonApi> apis;

    public List<RalravexScriptJsonApi> getApis() {
        return apis;
    }

    public boolean getBottomMenusHidden(){
        return bottomMenusHidden;
    }

    /**
     * Returns the bottomMenus field despite the different name.
     */
    public List<RalravexScriptJsonBottomMenu> getButtonMenus(){
        return bottomMenus;
    }

    public boolean getDebug(){
        return debug;
    }

    public List<RalravexScriptJsonGroup> getGroups() {
        return groups;
    }

    public String getHead(){
        return head;
    }

    public String getHost() {
        return host;
    }

    public HashMap<String, Boolean> getSwitchSetting() {
        return switchSetting;
    }

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    /**
     * An explicit JSON null overwrites the initializer, so this and the next two getters restore
     * the same defaults; e.g. "packageName": null reads as an empty string.
     */
    public String getPackageName() {
        return packageName!=null?packageName:"";
    }

    public String getVersionCode() {
        return versionCode!=null?versionCode:"1";
    }

    public String getVersionNameForPack() {
        return versionName!=null?versionName:"1.0.0";
    }

    public boolean getShowAd() {
        return showAd;
    }

    public List<RalravexScriptJsonSettingList> getSettingLists() {
        return settingLists;
    }

    /**
     * Returns null for a name with no entry in hooks.
     */
    public String getHook(String name) {
        return hooks.get(name);
    }

    public String getSettingTopBg() {
        return settingTopBg;
    }

    /**
     * Replaces the list reference rather than copying into the existing list.
     */
    public void setGroups(List<RalravexScriptJsonGroup> groups) {
        this.groups = groups;
    }

    public void setSettingLists(List<RalravexScriptJsonSettingList> settingLists) {
        this.settingLists = settingLists;
    }
}
