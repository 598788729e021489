/*
 * Holds a time picker field's label, value, key name, note and clock mode flag; the four-argument
 * constructor delegates to the full one.
 */
package top.ralravex.script.project.json.form;

/**
 * 时间选择组件类
 */
public class TimePicker {
    
    private String label;    // 标签
    private String value;    // 值
    private String name;     // 键名
    private String notice;   // 注释
    private boolean is24Hour;  // 是否为24小时制
    
    public TimePicker(String label, String value, String name, String notice, boolean is24Hour) {
        this.label = label;
        // The value text is stored as given, with no parsing or format check.
        this.value = value;
        this.name = name;
        this.notice = notice;
        this.is24Hour = is24Hour;
    }

	public TimePicker(String label, String value, String name, String notice) {
		// Defaults to the 24-hour clock mode.
		this(label, value, name, notice, true);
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

	public boolean is24Hour() {
		return is24Hour;
	}

}
