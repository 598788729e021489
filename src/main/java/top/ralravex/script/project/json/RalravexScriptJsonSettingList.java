/*
 * Holds one settings-list entry: title, icon, description, type, a URL, a JS file, a plain file, a
 * hidden flag and an optional settings page. Only getters exist, so each field keeps its default
 * unless written directly: fixed title and icon strings, empty strings elsewhere, hidden false and
 * settingPage null.
 */
package top.ralravex.script.project.json;

public class RalravexScriptJsonSettingList {
    private String title = "功能标题";
    private String icon = "功能图片";
    private String description = "";
    private String type = "";
    private String url = "";
    private String jsFile = "";
    /**
     * Uses the same settings-page type as group methods, so one page description serves both.
     */
    private RalravexScriptJsonGroupMethodSettingPage settingPage;
    private boolean hidden = false;
    private String file = "";

    public String getDescription() {
        return this.description;
    }

    public String getFile() {
        return this.file;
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

    public RalravexScriptJsonGroupMethodSettingPage getSettingPage() {
        return this.settingPage;
    }

    public String getTitle() {
        return this.title;
    }

    public String getType() {
        return this.type;
    }

    public String getUrl() {
        return this.url;
    }

}
