/*
 * Holds a password input field's label, value, key name, note, hint and a flag for showing a
 * visibility toggle; the shorter constructors delegate to the full one with defaults.
 */
package top.ralravex.script.project.json.form;

/**
 * 密码输入框组件类
 */
public class Password {
    
    private String label;    // 标签
    private String value;    // 值
    private String name;     // 键名
    private String notice;   // 注释
    private String hint;     // 提示信息
    private boolean showToggle; // 是否显示密码可见性切换
    
    /**
     * Stores every argument as given, with no null checks or defaults.
     */
    public Password(String label, String value, String name, String notice, String hint, boolean showToggle) {
        this.label = label;
        this.value = value;
        this.name = name;
        this.notice = notice;
        this.hint = hint;
        this.showToggle = showToggle;
    }

	public Password(String label, String value, String name, String notice, String hint) {
		// Defaults the visibility toggle to shown.
		this(label, value, name, notice, hint, true);
	}

	public Password(String label, String value, String name) {
        // Uses empty strings for the note and hint and shows the toggle.
        this(label, value, name, "", "", true);
	}

	public String getHint() {
		return hint;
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

	public boolean isShowToggle() {
		return showToggle;
	}
}
