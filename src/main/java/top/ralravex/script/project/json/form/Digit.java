package top.ralravex.script.project.json.form;

/**
 * 数字输入框组件类
 */
public class Digit {

    private String label;    // 标签
    private String value;    // 值
    private String name;     // 键名

    public Digit(String label, String value, String name) {
        this.label = label;
        this.value = value;
        this.name = name;
    }

	public String getLabel() {
		return label;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
