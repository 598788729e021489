package top.ralravex.script.project.json;

/**
 * One entry of apis: the path (url) of the server call named type, relative to host.
 */
public class RalravexScriptJsonApi {
    private String type = "";
    private String url = "";

    public String getType() {
        return this.type;
    }

    public String getUrl() {
        return this.url;
    }
}
