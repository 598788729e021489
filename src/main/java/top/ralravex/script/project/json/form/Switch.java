package top.ralravex.script.project.json.form;

/**
 * 开关组件类
 */
public class Switch {

    private String label;    // 标签
    private boolean value;   // 是否开启
    private String name;     // 键名

    public Switch(String label, boolean value, String name) {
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

	public boolean getValue() {
		return value;
	}
}
