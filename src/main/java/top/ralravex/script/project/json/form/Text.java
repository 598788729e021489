/*
 * Holds a text input field's label, value, key name, note, line count and hint, set in one
 * constructor and read by getters.
 */
package top.ralravex.script.project.json.form;

/**
 * 文本框组件类
 */
public class Text {
    private String label;    // 标签
    private String value;    // 值
    private String name;     // 键名
    private String notice;   // 注释
    private int lines = 1;   // 行数
    private String hint = "";
    
    public Text(String label,Object value,String name, String notice,int lines,String hint) {
		this.label = label;
        // Any object is accepted and stored through toString, so 3.5 becomes "3.5" and a null
        // value throws NullPointerException.
        this.value = value.toString();
        this.name = name;
        this.notice = notice;
        this.lines = lines;
        this.hint = hint;
	}

	public String getHint() {
		return hint;
	}

	public String getLabel() {
		return label;
	}

	public int getLines() {
		return lines;
	}

	public String getName() {
		return name;
	}

	public String getNotice() {
		return notice;
	}

	public String getValue() {
		return value;
	}
}
