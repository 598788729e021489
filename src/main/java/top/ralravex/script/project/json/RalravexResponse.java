/*
 * Holds a response code, message, success flag and data map behind getters only; with no setters
 * or constructor, the fields stay 0, null and false unless something writes them directly.
 */
package top.ralravex.script.project.json;

import java.util.HashMap;

public class RalravexResponse {
    private int code;
    private HashMap<String, Object> data;
    private String msg;
    private boolean success;

    public int getCode() {
        return this.code;
    }

    public HashMap<String, Object> getData() {
        return this.data;
    }

    public String getMsg() {
        return this.msg;
    }

    public boolean getSuccess() {
        return this.success;
    }

}
