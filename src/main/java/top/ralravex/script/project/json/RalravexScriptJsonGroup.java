/*
 * Holds one group of method entries with a title and two hidden flags; the method list starts
 * empty and each entry is a RalravexScriptJsonGroupMethod, which may itself open an activity with
 * further groups.
 */
package top.ralravex.script.project.json;

import java.util.ArrayList;
import java.util.List;

/**
  * "groups"字段内，子json类，存放群组
 */
public class RalravexScriptJsonGroup {

    private String title = "";
    private Boolean hidden = false;
    /**
     * Copies hidden's value at field initialisation, so it starts false; a later change to hidden
     * does not carry over.
     */
    private Boolean titleHidden = hidden;
    private List<RalravexScriptJsonGroupMethod> methods;

    /**
     * Starting with an empty list means getRalravexScriptJsonMethods() returns a list, not null,
     * unless the field is overwritten directly.
     */
    public RalravexScriptJsonGroup() {
        this.methods = new ArrayList<>();
    }

    public List<RalravexScriptJsonGroupMethod> getRalravexScriptJsonMethods() {
        return this.methods;
    }

    public Boolean getHidden() {
        return this.hidden;
    }

    public String getTitle() {
        return this.title;
    }

    public Boolean getTitleHidden() {
        return this.titleHidden;
    }

}
