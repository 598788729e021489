package top.ralravex.script.project.json.form;

/**
 * 数值输入框组件类
 */
public class Number {

    private String label;    // 标签
    private String value;    // 值
    private String name;     // 键名

    public Number(String label, String value, String name) {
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
