/*
 * Holds a text area field's label, value, key name and note, set once and read by getters.
 */
package top.ralravex.script.project.json.form;

/**
 * 文本域组件类
 */
public class TextArea {
    private String label;    // 标签
    private String value;    // 值
    private String name;     // 键名
    private String notice;   // 注释
    
    public TextArea(String label,Object value,String name, String notice) {
		this.label = label;
        // The value is stored through toString, so a null value throws NullPointerException.
        this.value = value.toString();
        this.name = name;
        this.notice = notice;
	}

	public String getLabel() {
		return label;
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
