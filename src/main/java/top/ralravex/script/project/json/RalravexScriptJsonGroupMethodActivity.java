/*
 * Describes a custom page with a title, a notice text, a minimum version and a list of groups;
 * because those groups hold methods that can open further activities, pages can nest to any depth.
 */
package top.ralravex.script.project.json;

import java.util.List;

public class RalravexScriptJsonGroupMethodActivity {
    private String notice = "暂无功能~";
    private String title = "自定义页面";
    /**
     * Has no default, unlike the methods list in RalravexScriptJsonGroup, so getGroups() can
     * return null.
     */
    private List<RalravexScriptJsonGroup> groups;
    private int minVersion = 0; // 最低JS版本

    public List<RalravexScriptJsonGroup> getGroups() {
        return this.groups;
    }

    public int getMinVersion() {
        return this.minVersion;
    }

    public String getNotice() {
        return this.notice;
    }

    public String getTitle() {
        return this.title;
    }

}
