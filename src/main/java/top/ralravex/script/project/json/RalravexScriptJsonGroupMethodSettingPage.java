/*
 * Wraps the list of parameters that make up one settings page; the list has no default and stays
 * null until filled.
 */
package top.ralravex.script.project.json;

import java.util.List;

public class RalravexScriptJsonGroupMethodSettingPage {
    private List<RalravexScriptJsonGroupMethodSettingPageParam> params;

    public List<RalravexScriptJsonGroupMethodSettingPageParam> getParams() {
        return this.params;
    }

}
