/*
 * Describes one runnable entry inside a group: its title, icon, JS file, run type, target package
 * and layout columns, plus an optional activity page or settings page. Only getters exist, so
 * unset fields keep their defaults: run type "buttonSwitch", 8 columns, minimum version 0, both
 * flags false.
 */
package top.ralravex.script.project.json;

public class RalravexScriptJsonGroupMethod {
    private String title = "功能标题";
    private String icon = "功能图片";
    private String jsFile = "";
    private String runType = "buttonSwitch"; // 执行类型
    /**
     * No default: null unless filled in; it is read through getMethodActivity(), not a getter
     * named after the field.
     */
    private RalravexScriptJsonGroupMethodActivity activity;
    /**
     * No default either, so callers of getSettingPage() can get null.
     */
    private RalravexScriptJsonGroupMethodSettingPage settingPage;
    private boolean autoOpen = false;
    private String packageName = "";
    private boolean hidden = false;
    private int columns = 8;
    private int minVersion = 0; // 最低JS版本

    public boolean getAutoOpen() {
        return this.autoOpen;
    }

    public int getColumns() {
        return this.columns;
    }

    public boolean getHidden() {
        return this.hidden;
    }

    public String getIcon() {
        return this.icon;
    }

    public String getJsFile() {
        return this.jsFile;
    }

    public RalravexScriptJsonGroupMethodActivity getMethodActivity() {
        return this.activity;
    }

    public int getMinVersion() {
        return this.minVersion;
    }

    public String getPackageName() {
        return this.packageName;
    }

    public String getRunType() {
        return this.runType;
    }

    public RalravexScriptJsonGroupMethodSettingPage getSettingPage() {
        return this.settingPage;
    }

    public String getTitle() {
        return this.title;
    }

}
