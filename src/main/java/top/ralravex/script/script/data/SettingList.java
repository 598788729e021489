/*
 * Describes one entry of a settings list: display title, icon, type, description, url, script and
 * file references, and an attached setting page object.
 */
package top.ralravex.script.script.data;

import top.ralravex.script.project.json.RalravexScriptJsonGroupMethodSettingPage;

/**
 * 列表项目类
 */
public class SettingList {
    
    private final String title;
    private final String icon;
    private final String description;
    private final String type;
    private final String url;
    private final String jsFile;
    private final String file;
    /**
     * Unlike the other fields this one is not final, yet nothing in this class reassigns it after
     * construction.
     */
    private RalravexScriptJsonGroupMethodSettingPage settingPage;
    
    /**
     * The parameters run title, icon, type, description, which differs from the field order, so
     * callers must pass the type before the description.
     */
    public SettingList(String title, String icon, String type, String description, String url, String jsFile,String file, RalravexScriptJsonGroupMethodSettingPage settingPage) {
        this.title = title;
        this.icon = icon;
        this.description = description;
        this.type = type;
        this.url = url;
        this.jsFile = jsFile;
        this.file = file;
        this.settingPage = settingPage;
    }
	
	public String getDescription() {
		return description;
	}
	
	public String getFile() {
		return file;
	}
	
	public String getIcon() {
		return icon;
	}

	public String getJsFile() {
		return jsFile;
	}

	public RalravexScriptJsonGroupMethodSettingPage getSettingPage() {
		return settingPage;
	}

	public String getTitle() {
		return title;
	}
	
	public String getType() {
		return type;
	}

	public String getUrl() {
		return url;
	}
}
