/*
 * Holds a category title and count, which default to an empty title and a count of 3.
 */
package top.ralravex.script.project.json;

public class RalravexScriptJsonCateData {
    private int count = 3;
    private String title = "";

    public int getCount() {
        return this.count;
    }

    public String getTitle() {
        return this.title;
    }

}
