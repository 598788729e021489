/*
 * Holds a bottom-menu entry's title, icon, banner and type behind getters only; each field keeps
 * its fixed default string unless it is written directly.
 */
package top.ralravex.script.project.json;

public class RalravexScriptJsonBottomMenu {
    private String title = "功能标题";
    private String icon = "功能图片";
    private String banner = "";
    private String type = "设置页面";

    public String getBanner() {
        return this.banner;
    }

    public String getIcon() {
        return this.icon;
    }

    public String getTitle() {
        return this.title;
    }

    public String getType() {
        return this.type;
    }

}
